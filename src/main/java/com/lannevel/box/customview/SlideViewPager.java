/*
 * Hooks touch dispatch on a ViewPager so a listener learns when a finger lands and when the
 * gesture finishes, then hands every event on to the normal pager handling.
 */
package com.lannevel.box.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that reports the start and end of a touch gesture to a listener. ACTION_CANCEL ends
 * the gesture too, so onSlideEnd follows onSlideStart.
 */
public class SlideViewPager extends ViewPager {
    public SlideViewPager(Context context) {
        super(context);
    }

    public SlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listener != null) {
            // getAction is compared raw, so secondary-pointer events match neither case and notify
            // nothing; ACTION_MOVE is ignored as well.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    listener.onSlideStart();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    listener.onSlideEnd();
                    break;
            }
        }

        // The listener consumes nothing; the result is the pager's own.
        return super.dispatchTouchEvent(ev);
    }

    OnSlidePageListener listener;

    public void setOnSlidePageListener(OnSlidePageListener listener) {
        this.listener = listener;
    }

    public interface OnSlidePageListener {
        void onSlideStart();

        void onSlideEnd();
    }
}
