/*
 * Builds a tab view from a centred single-line title and a small dot image to its right, hidden at
 * first. Callers set the text, toggle the dot with showDot and hideDot, and style the title
 * directly through getTitleTextView.
 */
package com.lannevel.box.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.video.yy.R;

import yy.ScreenUtil;

public class DotTabView extends RelativeLayout {

    private TextView titleView;
    private ImageView dotView;

    public DotTabView(Context context) {
        this(context, null);
    }

    public DotTabView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupViews(context);
    }

    private void setupViews(Context context) {
        // Both sizes are converted from dp through ScreenUtil; padding serves as the title's top
        // and bottom margins and, negated, as the dot's left margin.
        int padding = ScreenUtil.dp2px(context, 5f);
        int dotTopMargin = ScreenUtil.dp2px(context, 2f);

        titleView = new TextView(context);
        // A generated id is needed so the dot's RIGHT_OF rule can refer to the title.
        titleView.setId(generateViewId());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        titleView.setMaxLines(1);
        LayoutParams titleViewParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        titleViewParams.bottomMargin = padding;
        titleViewParams.topMargin = padding;
        titleViewParams.addRule(CENTER_IN_PARENT);
        addViewInLayout(titleView, -1, titleViewParams, true);

        dotView = new ImageView(context);
        dotView.setImageResource(R.drawable.tab_dot);
        dotView.setVisibility(GONE);
        LayoutParams dotViewParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The negative left margin pulls the dot back over the title's right edge, so it overlaps
        // the end of the text instead of leaving a gap.
        dotViewParams.leftMargin = -padding;
        dotViewParams.topMargin = dotTopMargin;
        dotViewParams.addRule(RIGHT_OF, titleView.getId());
        addViewInLayout(dotView, -1, dotViewParams, false);
        dotView.setVisibility(GONE);
    }

    public void showDot() {
        dotView.setVisibility(VISIBLE);
    }

    public void hideDot() {
        dotView.setVisibility(GONE);
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public TextView getTitleTextView() {
        return titleView;
    }
}
