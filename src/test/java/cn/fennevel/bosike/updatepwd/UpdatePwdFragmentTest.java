/*
 * Drives the password-change tab of MainActivity under Robolectric and judges each outcome by the
 * toast it shows. Each test opens the tab with openTab and fills the three fields through submit.
 * It then checks whether the activity finishes and starts LoginActivity. Finally it calls login to
 * see which password the server now accepts.
 */
package cn.fennevel.bosike.updatepwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import cn.fennevel.bosike.AppTestCase;
import cn.fennevel.bosike.R;
import cn.fennevel.bosike.ui.LoginActivity;
import cn.fennevel.bosike.ui.MainActivity;
import cn.fennevel.bosike.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UpdatePwdFragmentTest extends AppTestCase {

    /**
     * Returns only once a new toast has appeared, so callers can read its text at once; every path
     * tested here, success or refusal, ends in a toast.
     */
    private void submit(MainActivity main, String oldPwd, String newPwd, String confirmPwd) throws Exception {
        ((EditText) main.findViewById(R.id.et_oldPwd)).setText(oldPwd);
        ((EditText) main.findViewById(R.id.et_newPwd)).setText(newPwd);
        ((EditText) main.findViewById(R.id.et_confirmPwd)).setText(confirmPwd);
        // Without this reset, the toast from an earlier submit would satisfy the wait below before
        // this click's own toast appears.
        ShadowToast.reset();
        main.findViewById(R.id.btn_updatePwd).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void changesThePasswordAndReturnsToLogin() throws Exception {
        MainActivity main = openTab(R.id.updatePwd_rb);
        submit(main, PASSWORD, "abcdef", "abcdef");
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A successful change also empties the saved password kept under the key
        // "login_passworld".
        assertEquals("", PreferenceUtils.getString(app, "login_passworld"));
        assertEquals(0, login(USER, "abcdef").get("errCode").getAsInt());
    }

    @Test
    public void inputChecks() throws Exception {
        MainActivity main = openTab(R.id.updatePwd_rb);
        // Each row holds the old password, the new one, the confirmation and the expected toast.
        // The row with confirmation "abc" expects the length message, so length is checked before
        // the two new passwords are compared.
        String[][] cases = {
                {"", "abcdef", "abcdef", "旧密码不能为空！"},
                {"12345", "abcdef", "abcdef", "旧密码输入错误！"},
                {PASSWORD, "", "abcdef", "新密码不能为空！"},
                {PASSWORD, "abc", "abcdef", "密码长度最少6位！"},
                {PASSWORD, "abcdef", "", "确认密码不能为空！"},
                {PASSWORD, "abcdef", "abc", "密码长度最少6位！"},
                {"654321", "abcdef", "abcdef", "密码修改失败，请重新尝试"},
                {PASSWORD, "abcdef", "abcdeg", "新密码输入不一致，请重新输入"},
        };
        for (String[] c : cases) {
            submit(main, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No row changes the password, so the screen stays open and PASSWORD still logs in.
        assertFalse(main.isFinishing());
        assertEquals(0, login(USER, PASSWORD).get("errCode").getAsInt());
    }

    @Test
    public void serverRefusals() throws Exception {
        MainActivity main = openTab(R.id.updatePwd_rb);
        // The expected toast "原密码错误" is the backend's errMsg for a wrong old password. So this
        // submit gets past the app's own checks and is refused by the server, which still holds
        // PASSWORD.
        PreferenceUtils.putString(app, "login_passworld", "999999");
        submit(main, "999999", "abcdef", "abcdef");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        login(USER, PASSWORD); // a login elsewhere ends this token
        submit(main, "999999", "abcdef", "abcdef");
        assertEquals("登录超时，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
