/*
 * Tests the main screen. It loads the terminal list, which the home tab shows sorted by name, and
 * a version check holds that load back when the installed version is lower. It logs in again from
 * saved preferences when no login bean is passed. Each tab shows its fragment, choosing a group
 * filters the home list, and exit logs out. Terminals are awaited through the group "0" entry of
 * getTargetMap.
 */
package cn.fennevel.bosike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import cn.fennevel.bosike.AppTestCase;
import cn.fennevel.bosike.R;
import cn.fennevel.bosike.bean.TargetBean;
import cn.fennevel.bosike.exit.ExitFragment;
import cn.fennevel.bosike.group.GroupFragment;
import cn.fennevel.bosike.home.DayInfoActivity;
import cn.fennevel.bosike.home.HomeFragment;
import cn.fennevel.bosike.more.MoreFragment;
import cn.fennevel.bosike.updatepwd.UpdatePwdFragment;
import cn.fennevel.bosike.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTestCase {

    private void waitForTerminals(MainActivity main) throws Exception {
        // The group "0" entry appears once the terminals have loaded.
        waitFor(() -> main.getTargetMap().get("0") != null);
    }

    private Fragment shown(MainActivity main) {
        // Idling first runs any pending fragment transaction, so the fragment found in fl_manager
        // is the current one.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_manager);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is the item's String.valueOf text.
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    @Test
    public void loadsTheTerminalsSortedByNameIntoTheHomeTab() throws Exception {
        MainActivity main = openMain(41);
        waitForTerminals(main);
        // Sorting by name moves 沪A-001 to the top, and the first row's terminal is T1002, which is
        // handed to the day-trip screen as the target extra.
        assertEquals(List.of("沪A-001", "沪A-002", "沪A-003"), rows(main.findViewById(R.id.lv_home)));

        ListView list = main.findViewById(R.id.lv_home);
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DayInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("T1002", ((TargetBean.Result.Target) next.getSerializableExtra("locusplaytraget")).termId);
    }

    @Test
    public void versionCheckLoadsTheTerminalsUnlessTheLocalVersionIsLower() throws Exception {
        // App id 9 is the one the version check is run with. The installed version passes the
        // check, so no dialog appears and the terminals load.
        MainActivity current = openMain(9);
        waitForTerminals(current);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null);

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.5"; // three parts, lower than the server's 1.0
        MainActivity old = openMain(9);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // While the update dialog is open no terminals are loaded. Dismissing it with the negative
        // button lets the load go ahead.
        assertTrue(old.getTargetMap().isEmpty());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForTerminals(old);
    }

    @Test
    public void logsInAgainWithTheSavedAccount() throws Exception {
        signIn(USER, PASSWORD, "1");
        // No login bean is passed, so the screen logs in with the saved account and loads the
        // three terminals.
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        waitForTerminals(main);
        assertEquals(3, main.getTargetMap().get("0").size());

        // With the saved password removed, the screen sends the user to LoginActivity instead.
        PreferenceUtils.putString(app, "login_passworld", null);
        MainActivity incomplete = start(MainActivity.class, new Intent(app, MainActivity.class));
        assertEquals(LoginActivity.class.getName(), shadowOf(incomplete).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachTabShowsItsFragment() throws Exception {
        MainActivity main = openMain(41);
        assertEquals(HomeFragment.class, shown(main).getClass());
        // The order ends on the home tab, so switching back to it is covered as well.
        int[] tabs = {R.id.group_rb, R.id.more_rb, R.id.updatePwd_rb, R.id.exit_rb, R.id.home_rb};
        Class<?>[] fragments = {GroupFragment.class, MoreFragment.class, UpdatePwdFragment.class, ExitFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(fragments[i], shown(main).getClass());
        }
    }

    @Test
    public void choosingAGroupShowsItsTerminalsOnTheHomeTab() throws Exception {
        MainActivity main = openMain(41);
        waitForTerminals(main);
        // Group "7" gets a copy of the first terminal only, so group "0" keeps its three. The
        // group list then shows two labels with their device counts.
        main.getTargetMap().put("7", new ArrayList<>(main.getTargetMap().get("0").subList(0, 1)));
        main.findViewById(R.id.group_rb).performClick();
        shown(main);
        ListView groups = main.findViewById(R.id.lv_group);
        List<String> labels = rows(groups);
        assertEquals(2, labels.size());
        int seven = labels.indexOf("分组 7（1 台设备）");
        assertTrue(labels.contains("分组 0（3 台设备）"));

        // Choosing group "7" sets GroudId, returns to the home tab, and leaves only that group's
        // one terminal in the list.
        groups.performItemClick(null, seven, 0);
        assertEquals("7", main.GroudId);
        assertEquals(HomeFragment.class, shown(main).getClass());
        assertEquals(List.of("沪A-001"), rows(main.findViewById(R.id.lv_home)));
    }

    @Test
    public void exitLogsOutAndReturnsToLogin() throws Exception {
        MainActivity main = openTab(R.id.exit_rb);
        main.findViewById(R.id.btn_exit).performClick();
        // Exit clears the loginagain flag set by signIn, finishes the screen and opens
        // LoginActivity.
        assertFalse(PreferenceUtils.getBoolean(app, "loginagain"));
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
