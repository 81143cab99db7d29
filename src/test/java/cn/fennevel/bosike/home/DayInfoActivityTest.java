/*
 * Tests the day-trip screen. Each test signs in as a given user type, optionally hands the screen
 * a terminal target, picks a date on the wheel picker, taps query, and then checks the rows in the
 * recycler view and the latest toast. Answers that come over the network are awaited with waitFor,
 * while refusals made on the screen itself are checked straight after the tap.
 */
package cn.fennevel.bosike.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.fennevel.bosike.AppTestCase;
import cn.fennevel.bosike.R;
import cn.fennevel.bosike.bean.TargetBean;

import com.aigestudio.wheelpicker.widgets.WheelDatePicker;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DayInfoActivityTest extends AppTestCase {

    /**
     * Preferences are written before the screen starts, so it reads the signed-in user type at
     * creation. A null termId leaves out the target extra altogether.
     */
    private DayInfoActivity open(String user, String password, String userType, String termId) throws Exception {
        signIn(user, password, userType);
        Intent intent = new Intent(app, DayInfoActivity.class);
        if (termId != null) {
            TargetBean.Result.Target target = new TargetBean.Result.Target();
            target.termId = termId;
            intent.putExtra("locusplaytraget", target);
        }
        return start(DayInfoActivity.class, intent);
    }

    private int rows(DayInfoActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        return list.getAdapter().getItemCount();
    }

    private void query(DayInfoActivity activity, int daysAgo) throws Exception {
        Calendar day = Calendar.getInstance();
        // For example, daysAgo 1 picks yesterday and daysAgo 0 picks today.
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        WheelDatePicker picker = activity.findViewById(R.id.wheelDatePicker);
        picker.setSelectedYear(day.get(Calendar.YEAR));
        // The picker's months start at 1, while Calendar.MONTH starts at 0.
        picker.setSelectedMonth(day.get(Calendar.MONTH) + 1);
        picker.setSelectedDay(day.get(Calendar.DAY_OF_MONTH));
        // Clearing earlier toasts means the waitFor calls after a query only see the toast that
        // query produced.
        ShadowToast.reset();
        activity.findViewById(R.id.queryDayinfo).performClick();
    }

    @Test
    public void listsTheTripsOfThePickedDay() throws Exception {
        DayInfoActivity activity = open(USER, PASSWORD, "1", "T1001");
        // Yesterday has two trips for T1001, while five days back has none, which brings the
        // "没有数据" toast and an empty list.
        query(activity, 1);
        waitFor(() -> rows(activity) == 2);

        // a day without trips clears the rows
        query(activity, 5);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(activity));
    }

    @Test
    public void enterpriseUsersSeeYesterdayAtOnce() throws Exception {
        // An enterprise user (type "0") gets no date picker, and yesterday's two trips load
        // without any tap.
        DayInfoActivity activity = open("13800000002", "654321", "0", "T2001");
        assertEquals(View.GONE, activity.findViewById(R.id.wheelDatePicker).getVisibility());
        waitFor(() -> rows(activity) == 2);
    }

    @Test
    public void refusedQueries() throws Exception {
        DayInfoActivity activity = open(USER, PASSWORD, "1", "T2001");
        // Today is refused on the screen itself with no request, so the toast can be read at once
        // without waiting.
        query(activity, 0);
        assertEquals("请查询当天日期之前的轨迹", ShadowToast.getTextOfLatestToast());

        query(activity, 1);
        // T2001 queried by the personal account is answered with error code -10, which the screen
        // reports in a toast.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("无此终端错误码：-10", ShadowToast.getTextOfLatestToast());

        DayInfoActivity noTarget = open(USER, PASSWORD, "1", null);
        // Without a target the screen refuses locally with "没有数据" before any request is made.
        query(noTarget, 1);
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
    }
}
