/*
 * Owns the one OkHttpClient used by both this class and NetWorkRequestUtlis, with 15 second
 * connect and read timeouts set once in a static block before any request. getAsyn fetches a URL,
 * parses the JSON into the type named by the callback's generic argument, and posts either the
 * result or the error to the main thread.
 */
package cn.fennevel.bosike.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

/**
 * 持有全局唯一的 OkHttpClient，异步请求的结果都回到主线程
 */
public class OkHttpClientManager {
    static final OkHttpClient mClient = new OkHttpClient();
    private static final Gson mGson = new Gson();

    static {
        mClient.setConnectTimeout(15, TimeUnit.SECONDS);
        mClient.setReadTimeout(15, TimeUnit.SECONDS);
    }

    static void runOnMainThread(Runnable runnable) {
        // Creates a new Handler on the main looper on each call; the runnable runs after whatever
        // the main thread is doing now.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * GET 请求，返回的 JSON 按 callback 的泛型解析
     */
    public static <T> void getAsyn(String url, final ResultCallback<T> callback) {
        final Request request = new Request.Builder().url(url).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                deliverError(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // A non-2xx status becomes an IOException, so it takes the same error path as
                    // network and parse failures.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final T result = mGson.fromJson(response.body().string(), callback.mType);
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                } catch (IOException | JsonParseException e) {
                    deliverError(request, e, callback);
                }
            }
        });
    }

    private static void deliverError(final Request request, final Exception e, final ResultCallback<?> callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    public static abstract class ResultCallback<T> {
        final Type mType;

        public ResultCallback() {
            // Works only for a subclass with a concrete type argument, such as new
            // ResultCallback<TargetBean>() {...}, which yields TargetBean. A raw subclass has no
            // ParameterizedType, and the cast fails.
            mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
