/*
 * Tests the paged track-point list. The test builds a MomentBean covering all of yesterday with a
 * total of 25 points and starts the screen with it. It then simulates the user stopping a scroll
 * at the list's bottom to load the next page. It checks that an extra idle event during loading
 * adds no duplicate page, and that the end is announced once the total is reached. It also checks
 * that each row gets its own reverse-geocoded address.
 */
package cn.fennevel.bosike.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.fennevel.bosike.AppTestCase;
import cn.fennevel.bosike.R;
import cn.fennevel.bosike.bean.MomentBean;
import cn.fennevel.bosike.bean.TargetBean;
import cn.fennevel.bosike.bean.TrackBean;
import cn.fennevel.bosike.utils.TimeProcess;

import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MomentStateTest extends AppTestCase {

    /** What the list view hears when the user stops scrolling at its bottom. */
    private static void scrollToBottom(LoadListView list) {
        int count = list.getCount();
        // Reports the first visible item as 0 and the visible count as the total, so the last item
        // counts as on screen. With 21 adapter items this is onScroll(list, 0, 21, 21).
        list.onScroll(list, 0, count, count);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void loadsTrackPointsPageByPageUpToTheTotal() throws Exception {
        signIn(USER, PASSWORD, "1");
        // Yesterday formatted as yyyy-MM-dd, the same day TimeProcess produces for the app.
        String day = TimeProcess.dateToString(TimeProcess.getBeforOneDay(new Date()));
        MomentBean bean = new MomentBean();
        bean.mStartTIme = day + " 00:00:00";
        bean.mEndTIme = day + " 23:59:59";
        // With a total of 25, the first page holds 20 points and the second holds the remaining 5.
        bean.totleCount = 25;
        bean.mDetail = new TrackBean.Result.TrackDetail();
        bean.mDetail.termId = "T1001";
        bean.target = new TargetBean.Result.Target();
        bean.target.name = "沪A-003";
        MomentState activity = start(MomentState.class, new Intent(app, MomentState.class).putExtra("momentbean", bean));
        LoadListView list = activity.findViewById(R.id.lv_moentstate);

        // The first page of 20 points plus one further adapter item.
        waitFor(() -> list.getAdapter().getCount() == 20 + 1);
        scrollToBottom(list);
        // the user stops scrolling again while the new page's first address is being looked up
        ShadowToast.reset();
        // Runs main-looper tasks one at a time instead of idling, so the loop stops as soon as a
        // toast appears. This leaves the rest of the queued work pending when the second idle
        // event arrives.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        // Still 25 points plus the extra item, so the second idle event did not fetch the page a
        // second time.
        assertEquals(25 + 1, list.getAdapter().getCount());
        // the total is reached: the list says so and asks for no further page
        assertEquals("已经到底了。。。", ShadowToast.getTextOfLatestToast());
        scrollToBottom(list);
        // Gives any request that was wrongly started time to answer before the looper is idled and
        // the count is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25, activity.dataList.size());

        // visible rows get their address from the reverse geocoder
        TrackBean.Result.TrackDetail first = activity.dataList.get(0);
        waitFor(() -> first.adress != null);
        // The expected address is two decimal numbers with exactly five fractional digits,
        // separated by a comma and a space.
        assertTrue(first.adress.matches("\\d+\\.\\d{5}, \\d+\\.\\d{5}"));
        // Passing null as convertView makes the adapter build a fresh row, so the text checked
        // comes from the current data.
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_address);
        assertEquals(first.adress, row.getText().toString());
        // each row holds the answer for its own point
        assertEquals(25, activity.dataList.stream().map(d -> d.adress).distinct().count());
    }
}
