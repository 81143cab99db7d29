/*
 * Sends GET or JSON POST requests through the shared client in OkHttpClientManager and hands back
 * the raw response body as a string. Calls run asynchronously. Every outcome, whether a network
 * failure, a non-2xx status or a body read error, is posted to the main thread as onSucceed or
 * onFail, so listeners may touch views.
 */
package cn.fennevel.bosike.net;

import android.content.Context;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * JSON 接口的请求工具，结果在主线程回调
 */
public class NetWorkRequestUtlis {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static NetWorkRequestUtlis instance;
    private final Gson mGson = new Gson();

    /**
     * Created lazily, once; synchronized so two threads cannot each build an instance.
     */
    public static synchronized NetWorkRequestUtlis getInstance() {
        if (instance == null) {
            instance = new NetWorkRequestUtlis();
        }
        return instance;
    }

    public void postJsonRequest(Context context, String url, Object par, RequestListener listener) {
        // The parameter object is serialized with Gson, so its field names become the JSON keys.
        RequestBody body = RequestBody.create(JSON, mGson.toJson(par));
        send(new Request.Builder().url(url).post(body).build(), listener);
    }

    public void getJsonRequest(Context context, String url, RequestListener listener) {
        send(new Request.Builder().url(url).build(), listener);
    }

    private void send(Request request, final RequestListener listener) {
        OkHttpClientManager.mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                deliver(listener, false, e.toString());
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is read before the status is checked, so an error reply's stream is
                    // still consumed, and only the status code, such as HTTP 500, reaches onFail.
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        deliver(listener, true, body);
                    } else {
                        deliver(listener, false, "HTTP " + response.code());
                    }
                } catch (IOException e) {
                    deliver(listener, false, e.toString());
                }
            }
        });
    }

    private void deliver(final RequestListener listener, final boolean succeed, final String result) {
        // Switching threads here lets callers update the UI directly from the listener.
        OkHttpClientManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (succeed) {
                    listener.onSucceed(result);
                } else {
                    listener.onFail(result);
                }
            }
        });
    }

    public interface RequestListener {
        void onSucceed(String result);

        void onFail(String error);
    }
}
