/*
 * Base class for the Robolectric tests. Before each test it starts and resets the local backend,
 * and after each test it drives every activity it started through pause, stop and destroy. Helpers
 * log in at the backend over plain HTTP and write the login preferences. Others open the main
 * screen with a login bean, or pump the main looper until an asynchronous answer arrives. signIn
 * must run before a screen that reads those preferences is started, and openMain calls it for that
 * reason.
 */
package cn.fennevel.bosike;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import backend.Backend;
import cn.fennevel.bosike.bean.LoginDataBean;
import cn.fennevel.bosike.ui.MainActivity;
import cn.fennevel.bosike.utils.PreferenceUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs each test under Robolectric against the backend replacement of stubs/backend. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * The account that openMain and the default sign-ins log in with.
     */
    protected static final String USER = "13800000001", PASSWORD = "123456";
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by start, so closeActivities can reach each activity a test opened.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        // start runs before reset in every test, so each test begins from the state reset sets up
        // rather than the state the previous test left.
        Backend.start();
        Backend.reset();
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : controllers) {
            try {
                // The lifecycle is driven in its proper order. A RuntimeException is swallowed
                // because a test may already have finished or destroyed the activity.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the test
            }
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // first requests exist when this returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** The main screen as LoginActivity opens it after a login. */
    protected MainActivity openMain(int appId) throws Exception {
        // signIn runs first, so the bean's token matches the one saved in preferences. The tests
        // pass 41 for the usual case and 9 for the version check.
        LoginDataBean bean = new LoginDataBean();
        bean.logintoken = signIn(USER, PASSWORD, "1");
        bean.loginurl = "http://api.vendor.example/epintf/";
        bean.appId = appId;
        return start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("loginbean", bean));
    }

    /** The main screen with one of its tabs tapped. */
    protected MainActivity openTab(int tabId) throws Exception {
        // Every tab test opens the main screen with app id 41. Idling after the click lets the
        // fragment transaction posted by the tab actually run.
        MainActivity main = openMain(41);
        main.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Runs the main looper until the condition holds (answers arrive from OkHttp's threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 seconds. Each round idles the main looper so that callbacks posted
        // from network threads run, then sleeps 10 ms to give those threads time. The assertion
        // fails with "timed out" once the deadline passes.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Logs in at the backend and keeps what LoginActivity keeps after a login; returns the token. */
    protected String signIn(String id, String password, String userType) throws Exception {
        // Reads result.loginToken from the backend's answer. If that member is missing,
        // getAsJsonObject or get returns null and the call fails with an exception.
        String token = login(id, password).getAsJsonObject("result").get("loginToken").getAsString();
        PreferenceUtils.putString(app, "loginToken", token);
        PreferenceUtils.putString(app, "loginurl", "http://api.vendor.example/epintf/");
        PreferenceUtils.putString(app, "loginappid", "41");
        PreferenceUtils.putString(app, "login_account", id);
        PreferenceUtils.putString(app, "login_passworld", password);
        // The caller chooses the user type, for example "1" for a personal login and "0" for the
        // enterprise one that DayInfoActivityTest uses.
        PreferenceUtils.putString(app, "user_type", userType);
        PreferenceUtils.putBoolean(app, "loginagain", true);
        return token;
    }

    /** A login at the backend from elsewhere (it ends the account's earlier token). */
    protected static JsonObject login(String id, String password) throws Exception {
        JsonObject body = new JsonObject();
        // appId is fixed at 41, the same value signIn stores as loginappid.
        body.addProperty("appId", 41);
        body.addProperty("id", id);
        body.addProperty("password", password);
        return post("http://api.vendor.example/epintf/login", body);
    }

    protected static JsonObject post(String url, JsonObject body) throws Exception {
        // setDoOutput together with writing a body turns the request into a POST, and no content
        // type is set. getInputStream throws an IOException when the response status is 400 or
        // higher.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }
}
