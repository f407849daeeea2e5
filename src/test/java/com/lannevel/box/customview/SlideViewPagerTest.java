/*
 * Sends down, move, up and cancel through dispatchTouchEvent. It records the order of the slide
 * callbacks and of the pager's own touch listener calls.
 */
package com.lannevel.box.customview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlideViewPagerTest {

    @Test
    public void reportsTheStartAndEndOfATouchAndPassesItOn() {
        final List<String> seen = new ArrayList<>();
        SlideViewPager pager = new SlideViewPager(RuntimeEnvironment.getApplication());
        pager.setOnSlidePageListener(new SlideViewPager.OnSlidePageListener() {
            @Override
            public void onSlideStart() {
                seen.add("start");
            }

            @Override
            public void onSlideEnd() {
                seen.add("end");
            }
        });
        // Logs the action code: 0 is down, 1 up, 2 move and 3 cancel, as MotionEvent defines them.
        pager.setOnTouchListener((view, event) -> seen.add("pager " + event.getAction()));
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL}) {
            pager.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
        }
        // Down reports start before the pager sees it, and move gives no callback. Both up and
        // cancel report end before the pager gets them.
        assertEquals(List.of("start", "pager 0", "pager 2", "end", "pager 1", "end", "pager 3"), seen);
    }
}
