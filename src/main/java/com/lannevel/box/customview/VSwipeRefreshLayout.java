/*
 * A SwipeRefreshLayout with no behaviour of its own. The second constructor, used when the view is
 * inflated from layout XML, also just calls the parent.
 */
package com.lannevel.box.customview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class VSwipeRefreshLayout extends SwipeRefreshLayout {

    public VSwipeRefreshLayout(Context context) {
        super(context);
    }

    public VSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
