/*
 * Tests the screens reached from the More tab. The profile row shows the signed-in user, and each
 * row starts its own screen. A token that was ended elsewhere raises a log-in-again dialog that
 * leads to the login screen. The tests also cover the server switch handing the chosen server to
 * login, the recharge form's checks, payment result parsing, the online service page with and
 * without a network, and the title and back button of the plain screens.
 */
package cn.fennevel.bosike.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.fennevel.bosike.AppTestCase;
import cn.fennevel.bosike.R;
import cn.fennevel.bosike.bean.ServerDetail;
import cn.fennevel.bosike.net.LogoutUtils;
import cn.fennevel.bosike.ui.LoginActivity;
import cn.fennevel.bosike.ui.MainActivity;
import cn.fennevel.bosike.zfbpay.PayResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreScreensTest extends AppTestCase {

    @Test
    public void showsTheUserAndOpensEachRowsScreen() throws Exception {
        MainActivity main = openTab(R.id.more_rb);
        TextView user = main.findViewById(R.id.More_user).findViewById(R.id.Tv_center);
        // The profile answer arrives asynchronously and fills the row as "name (account)".
        waitFor(() -> "张三 (13800000001)".equals(user.getText().toString()));

        // rows and screens are parallel arrays, so tapping rows[i] must start screens[i].
        // getNextStartedActivity removes the intent it returns, so each check sees only the intent
        // from that click.
        int[] rows = {R.id.More_user, R.id.More_pay, R.id.More_updateservice, R.id.More_feedback,
                R.id.More_aboutmomo, R.id.More_ServiceOnline, R.id.More_offtime};
        Class<?>[] screens = {AccountActivity.class, PayActivity.class, UpdateService.class, FeedBackActivity.class,
                AboutMoMoActivity.class, OnlineServer.class, SettingOffTimeActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void anEndedLoginIsToldToLogInAgain() throws Exception {
        MainActivity main = openMain(41);
        login(USER, PASSWORD); // a login elsewhere ends this one
        // The tab's request is made with the token the second login ended, so the backend's
        // refusal brings up the dialog.
        main.findViewById(R.id.more_rb).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginExpiredDialogFromTheApplicationContext() {
        // Started from the application context rather than an activity, so the login screen's
        // start is recorded on the application.
        LogoutUtils.showUpdateDialog(app);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("登录已过期，请重新登录", dialog.getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchServerListsTheServersAndHandsTheChosenOneToLogin() throws Exception {
        UpdateService activity = start(UpdateService.class, new Intent(app, UpdateService.class));
        ListView list = activity.findViewById(R.id.lv_server);
        // The backend lists four servers. Tapping position 1 must hand LoginActivity the
        // ServerDetail with id "sz", whose desc is the same text the list shows at that row.
        waitFor(() -> list.getAdapter().getCount() == 4);
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        ServerDetail server = (ServerDetail) next.getSerializableExtra("updateservicecommit");
        assertEquals("sz", server.id);
        assertEquals(server.desc, list.getAdapter().getItem(1));
        // The intent is fed back into a real login screen to confirm it shows the chosen server's
        // desc.
        LoginActivity login = start(LoginActivity.class, next);
        assertEquals(server.desc, ((TextView) login.findViewById(R.id.server_edit)).getText().toString());
    }

    @Test
    public void rechargeFormNeedsAmountAndRemark() {
        PayActivity activity = start(PayActivity.class, new Intent(app, PayActivity.class));
        // Amount is checked first and then remark. Only with both filled does the form show the
        // success toast and finish.
        activity.findViewById(R.id.commit_payByZFB).performClick();
        assertEquals("充值金额不能为空，请检查并填写", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.moneyPay_edit)).setText("100");
        activity.findViewById(R.id.commit_payByZFB).performClick();
        assertEquals("充值备注不能为空，请检查并填写", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.remark_edit)).setText("月费");
        activity.findViewById(R.id.commit_payByZFB).performClick();
        assertEquals("提交订单成功，跳转到支付页面", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payResultReadsTheStatusAndResult() {
        PayResult result = new PayResult("resultStatus={9000};result={out_trade_no=1;total=0.01};memo={}");
        // memo is present in the input but not kept. The braces around result hold ";" and "=",
        // and these must survive.
        assertEquals("9000", result.getResultStatus());
        assertEquals("out_trade_no=1;total=0.01", result.getResult());
    }

    @Test
    public void onlineServiceLoadsTheChatOnlyWithANetwork() {
        OnlineServer online = start(OnlineServer.class, new Intent(app, OnlineServer.class));
        // A non-back key such as volume up must not close the page.
        assertEquals(online.URL_ONLINE_SERVICE, shadowOf((android.webkit.WebView) online.findViewById(R.id.webview)).getLastLoadedUrl());
        online.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(online.isFinishing());
        online.findViewById(R.id.IgBack_onLineService).performClick();
        assertTrue(online.isFinishing());

        // With no active network, the screen shows the no-connection toast, and its back button
        // must still close it.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        OnlineServer offline = start(OnlineServer.class, new Intent(app, OnlineServer.class));
        assertEquals("无网络连接，请检查网络是否连接成功", ShadowToast.getTextOfLatestToast());
        offline.findViewById(R.id.IgBack_onLineService).performClick();
        assertTrue(offline.isFinishing());
    }

    @Test
    public void plainScreensShowTheirTitleAndGoBack() {
        // Parallel arrays: screens[i] must show the title titles[i]. The unchecked cast only
        // satisfies start's generic bound.
        Class<?>[] screens = {AccountActivity.class, FeedBackActivity.class, AboutMoMoActivity.class, SettingOffTimeActivity.class};
        int[] titles = {R.string.title_account, R.string.title_feedback, R.string.title_about, R.string.title_offtime};
        for (int i = 0; i < screens.length; i++) {
            @SuppressWarnings("unchecked")
            Activity screen = start((Class<Activity>) screens[i], new Intent(app, screens[i]));
            assertEquals(app.getString(titles[i]), ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
            screen.findViewById(R.id.Ig_back).performClick();
            assertTrue(screen.isFinishing());
        }
    }
}
