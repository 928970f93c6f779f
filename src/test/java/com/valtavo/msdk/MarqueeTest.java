/*
 * Tests the marquee banner added over the game's content view. It covers whether the banner
 * appears after login and scrolls, and how start and end dates, the daily end time and a per-day
 * cycle count kept in SPUtil decide whether it shows. Counted counts reads of its start date, so
 * the test can tell that the marquee job checked its rules even when no banner appears. Views are
 * found by a depth-first walk of the content view, and the cycle key includes today's day string,
 * so each day has its own count.
 */
package com.valtavo.msdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.startobj.util.date.DateUtils;
import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.custom.view.MarqueeTextView;
import com.valtavo.msdk.manager.marquee.XiPuMarqueeManager;
import com.valtavo.msdk.manager.thraed.XiPuThreadManager;
import com.valtavo.msdk.model.MarqueeModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

public class MarqueeTest extends LoggedInHarness {

    /** A marquee whose rule checks can be counted: each check of the job reads the start date. */
    static class Counted extends MarqueeModel {
        /**
         * Incremented on every getStart_date call. The tests treat the total as the number of rule
         * checks the job made.
         */
        final AtomicInteger reads = new AtomicInteger();

        Counted(String startDate, String endDate, String endTime) {
            setStart_date(startDate);
            setEnd_date(endDate);
            setStart_time("00:00:00");
            setEnd_time(endTime);
            // Three cycles a day. The tests preset today's count to 3 to use them all up, or to 2
            // to leave one.
            setCircle_times(3);
            setDistance_x(8);
            setDistance_y(1);
            setContent("rule " + startDate + " " + endTime);
        }

        @Override
        public String getStart_date() {
            reads.incrementAndGet();
            return super.getStart_date();
        }
    }

    /**
     * Returns the first MarqueeTextView found depth first, or null. For a view that is not a
     * group, the instanceof test in the loop condition ends the loop at once.
     */
    private static MarqueeTextView find(View v) {
        if (v instanceof MarqueeTextView) {
            return (MarqueeTextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            MarqueeTextView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private MarqueeTextView marquee() {
        return find(activity.findViewById(android.R.id.content));
    }

    /**
     * For example "xp_marquee_" + today's day string + "_cycles", which is the same key in both
     * tests.
     */
    private static String cyclesKey() {
        return "xp_marquee_" + DateUtils.dayStr(System.currentTimeMillis()) + "_cycles";
    }

    @Test
    public void marqueeAfterLoginScrollsOnceAndCountsTheCycle() {
        XiPuBackend.setMarquee(true);
        // A one-element array lets the listener lambda update it. It holds the largest horizontal
        // scroll seen while the added child is visible.
        int[] scrolled = {0};
        ((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        // Only added children that contain a marquee text get a scroll listener.
                        MarqueeTextView text = find(child);
                        if (text != null) {
                            text.setOnScrollChangeListener((v, x, y, ox, oy) -> {
                                if (child.getVisibility() == View.VISIBLE) {
                                    scrolled[0] = Math.max(scrolled[0], x);
                                }
                            });
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        login();
        // Waits until the banner exists and today's cycle count has reached one.
        waitFor(() -> marquee() != null && (int) SPUtil.getInstance().get(cyclesKey(), 0) == 1);
        assertTrue(marquee().getText().toString().endsWith("全服活动进行中，快来参加吧！"));
        assertTrue(scrolled[0] > 0); // scrolled right to left while shown
        // After its cycle the banner's grandparent is hidden rather than removed, so marquee()
        // still finds the text view.
        assertEquals(View.GONE, ((View) marquee().getParent().getParent()).getVisibility());
    }

    @Test
    public void datesHoursAndTodaysCyclesDecideWhetherItShows() throws Exception {
        // Only init runs, with no login, so the job works from models set directly through
        // ParamUtil.
        XiPuSDK.getInstance().init(activity, callback, 0);
        String today = DateUtils.dayStr(System.currentTimeMillis());
        String tomorrow = DateUtils.dayStr(System.currentTimeMillis() + 86400000L);
        // not yet begun; today's hours over: checked again and again, never shown
        for (Counted m : new Counted[]{new Counted(tomorrow, tomorrow, "23:59:59"), new Counted(today, today, "00:00:00")}) {
            // For each case, the test waits for three reads to show the job keeps rechecking, then
            // checks that no banner exists.
            ParamUtil.setMarqueeModel(m);
            XiPuMarqueeManager.getInstance().startMarqueeTimedJob();
            waitFor(() -> m.reads.get() >= 3);
            assertNull(marquee());
        }
        // today's circle_times used up: the job ends without showing
        SPUtil.getInstance().put(cyclesKey(), 3);
        Counted used = new Counted(today, today, "23:59:59");
        ParamUtil.setMarqueeModel(used);
        XiPuMarqueeManager.getInstance().startMarqueeTimedJob();
        // Waits up to ten seconds for an empty task on the marquee job's pool, so the earlier job
        // has run before the checks. waitFor(() -> true) then lets pending main-thread work run.
        XiPuThreadManager.getInstance().getSinglePoolThreadForMarqueeJob().submit(() -> { }).get(10, SECONDS);
        waitFor(() -> true);
        assertTrue(used.reads.get() > 0);
        assertNull(marquee());
        // one cycle left today: shown
        SPUtil.getInstance().put(cyclesKey(), 2);
        Counted left = new Counted(today, today, "23:59:59");
        ParamUtil.setMarqueeModel(left);
        XiPuMarqueeManager.getInstance().startMarqueeTimedJob();
        waitFor(() -> marquee() != null);
        assertEquals(left.getContent(), marquee().getText().toString());
    }
}
