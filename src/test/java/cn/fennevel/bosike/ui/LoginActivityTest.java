/*
 * Tests the login screen. The helper fills phone and password, optionally picks a user type from
 * the popup, and taps login. A successful login must store the account and start the main screen,
 * and incomplete input must be refused locally. After three failed logins, a captcha must be
 * shown, demanded and sent. That rule must also hold for a freshly opened screen when the failures
 * happened elsewhere.
 */
package cn.fennevel.bosike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import backend.Backend;
import cn.fennevel.bosike.AppTestCase;
import cn.fennevel.bosike.R;
import cn.fennevel.bosike.bean.LoginDataBean;
import cn.fennevel.bosike.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LoginActivityTest extends AppTestCase {

    private LoginActivity open() {
        // No server extra is passed, so no user type starts out chosen.
        return start(LoginActivity.class, new Intent(app, LoginActivity.class));
    }

    /** Types the account, picks the user type in the popup when asked, and taps login. */
    private void login(LoginActivity activity, String phone, String password, int userType) {
        ((EditText) activity.findViewById(R.id.phone_edit)).setText(phone);
        ((EditText) activity.findViewById(R.id.password_edit)).setText(password);
        // With 0 the popup is skipped and the earlier choice, if any, stays. Otherwise the server
        // field opens the popup, and the given option, tv_person or tv_enterprise, is tapped in
        // it.
        if (userType != 0) {
            activity.findViewById(R.id.server_edit).performClick();
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(userType).performClick();
        }
        activity.findViewById(R.id.login_btn).performClick();
    }

    private String toastAfterAnswer() throws Exception {
        // Called after the tap. Clearing first means the wait only ends on a toast shown once the
        // backend has answered.
        ShadowToast.reset();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginSavesTheAccountAndOpensTheMainScreen() throws Exception {
        LoginActivity activity = open();
        login(activity, USER, PASSWORD, R.id.tv_person);
        // The screen finishes after starting the main screen, so isFinishing marks the end of the
        // asynchronous login.
        waitFor(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        LoginDataBean bean = (LoginDataBean) next.getSerializableExtra("loginbean");
        // The personal option stores user_type "1", and the token handed over must equal the one
        // saved in preferences.
        assertEquals(41, bean.appId);
        assertEquals(bean.logintoken, PreferenceUtils.getString(app, "loginToken"));
        assertEquals(USER, PreferenceUtils.getString(app, "login_account"));
        assertEquals("1", PreferenceUtils.getString(app, "user_type"));
        assertTrue(PreferenceUtils.getBoolean(app, "loginagain"));
    }

    @Test
    public void incompleteInputIsRefusedBeforeAnyRequest() {
        LoginActivity activity = open();
        // Empty phone, then empty password with the type still chosen from the first call. A fresh
        // screen with both filled but no type is refused for the missing server choice. None of
        // these reach the backend, so the toasts are read at once.
        login(activity, "", PASSWORD, R.id.tv_person);
        assertEquals(app.getString(R.string.login_phone_no_null), ShadowToast.getTextOfLatestToast());
        login(activity, USER, "", 0);
        assertEquals(app.getString(R.string.install_pwd_null), ShadowToast.getTextOfLatestToast());

        LoginActivity fresh = open();
        login(fresh, USER, PASSWORD, 0);
        assertEquals(app.getString(R.string.select_server), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void threeFailuresAskForTheCaptchaWhichTheNextLoginSends() throws Exception {
        LoginActivity activity = open();
        View captcha = activity.findViewById(R.id.authCode_layout);
        // The first two wrong passwords give the plain failure toast and keep the captcha hidden.
        // The third gives the more-failures toast and shows the captcha.
        for (int i = 1; i <= 2; i++) {
            login(activity, USER, "wrong1", R.id.tv_enterprise);
            assertEquals(app.getString(R.string.login_failed), toastAfterAnswer());
            assertEquals(View.GONE, captcha.getVisibility());
        }
        login(activity, USER, "wrong1", 0);
        assertEquals(app.getString(R.string.more_login_failed), toastAfterAnswer());
        assertEquals(View.VISIBLE, captcha.getVisibility());
        // captchaId is a private field of the screen, read by reflection. It is set once the
        // captcha image has been fetched.
        waitFor(() -> ReflectionHelpers.getField(activity, "captchaId") != null);
        assertNotNull(((ImageView) activity.findViewById(R.id.authCode_Img)).getDrawable());

        // the captcha is required from now on
        login(activity, USER, PASSWORD, 0);
        // With the captcha now required, an empty code is refused before any request.
        assertEquals(app.getString(R.string.install_authcode_null), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.authCode_edit)).setText("0000");
        login(activity, USER, PASSWORD, 0);
        assertEquals(app.getString(R.string.invalid_verification), toastAfterAnswer());

        String captchaId = ReflectionHelpers.getField(activity, "captchaId");
        // A wrong code makes the screen fetch a new captcha, so the test waits for a different id
        // before asking the backend for that captcha's correct code.
        waitFor(() -> !captchaId.equals(ReflectionHelpers.getField(activity, "captchaId")));
        String newId = ReflectionHelpers.getField(activity, "captchaId");
        ((EditText) activity.findViewById(R.id.authCode_edit)).setText(Backend.captchaCode(newId));
        login(activity, USER, PASSWORD, 0);
        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewScreenAfterThreeFailuresIsToldToSendTheCaptcha() throws Exception {
        // The failures go straight to the backend, not through the screen, so the new screen
        // starts with no failure count of its own.
        for (int i = 0; i < 3; i++) {
            login(USER, "wrong1");
        }
        LoginActivity activity = open();
        login(activity, USER, PASSWORD, R.id.tv_person);
        assertEquals(app.getString(R.string.more_login_failed), toastAfterAnswer());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.authCode_layout).getVisibility());
        // The first attempt from the new screen must be refused with the captcha shown, and no
        // main screen may start.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void selectServerScreenShowsItsLayout() {
        SelectServerActivity activity = start(SelectServerActivity.class, new Intent(app, SelectServerActivity.class));
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content view is expected to be the title TextView.
        assertEquals("请选择服务器", ((android.widget.TextView) content.getChildAt(0)).getText().toString());
    }
}
