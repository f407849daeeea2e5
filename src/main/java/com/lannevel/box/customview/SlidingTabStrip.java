/*
 * Shows a horizontally scrollable row of tabs with an animated rounded indicator under the
 * selected one and an optional bottom line. setTabs fills an inner LinearLayout with DotTabViews
 * when a ViewPager with an adapter is attached, else with TextViews, so setViewPager should be
 * called first. A click goes through selectTab: with a pager it only changes the page, and
 * PageChangeForwarder then restyles, animates and scrolls; without one, selectTab does that
 * itself. The animator writes indicatorRect through onAnimationUpdate and dispatchDraw paints it.
 * selectedPosition is shared by these paths and names the old tab until each update ends.
 */
package com.lannevel.box.customview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.video.yy.R;

import java.util.List;

import yy.AppResources;
import yy.ScreenUtil;

public class SlidingTabStrip extends HorizontalScrollView implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Left and right margins in pixels for one tab, both zero unless getTabMargins sets them.
     */
    public static class TabMargins {
        private int leftMargin = 0;
        private int rightMargin = 0;
    }

    /**
     * Registered on the pager by setViewPager; it updates the strip before passing each callback
     * to the single listener from setOnPageChangeListener.
     */
    class PageChangeForwarder implements ViewPager.OnPageChangeListener {
        private PageChangeForwarder() {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A repeated selection of the same page is ignored. animateIndicatorTo runs before
            // selectedPosition changes because it reads selectedPosition as the tab the indicator
            // leaves.
            if (selectedPosition != position) {
                animateIndicatorTo(tabContainer.getChildAt(position));
                updateSelection(position, selectedPosition);
                selectedPosition = position;

            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Data for one tab: getName gives the title, and showDot is read only when tabs are built as
     * DotTabViews.
     */
    public interface TabItem {

        boolean showDot();

        String getName();

        String getTab_id();
    }

    public interface OnTabTouchListener {
        void onTabTouchDown();

        void onTabTouchUp();
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    /**
     * Size defaults below are dp values until the constructor converts them to pixels; the colours
     * are ARGB ints.
     */
    private int tabHeight = 52;
    private int indicatorHeight = 3;
    private int indicatorBottomMargin = 3;
    private int indicatorWidth = 20;
    private int indicatorColor = 0xFFFF5033;
    private boolean animateIndicator = true;

    private float indicatorRadius = 1.5f;
    private Paint indicatorPaint;
    private Paint dividerPaint;

    private boolean showBottomLine = true;

    private int tabTextSize = 16;
    private int selectedTabTextSize = 16;
    private int tabTextColor = 0xFF8c8c8c;
    private int selectedTabTextColor = 0xFF3D3D3D;
    private int tabHorizontalPadding = 10;

    private boolean fillTabWidth;
    private boolean allCaps = false;

    private int tabCount;
    private LinearLayout tabContainer;

    /**
     * Index of the tab currently styled active; during a change it still names the old tab, which
     * animateIndicatorTo uses as the animation start.
     */
    private int selectedPosition = 0;

    private boolean indicatorActive = false;
    private View lastSelectedTab;
    private View newSelectedTab;
    private long animationStartTime;
    private ValueAnimator indicatorAnimator;
    private final int tabWidthLimit = 200;

    /**
     * Reused rectangles for the global visible bounds of the old and new tab, filled at each
     * animation start.
     */
    private Rect lastTabRect = new Rect();
    private Rect newTabRect = new Rect();
    private Rect spareRect = new Rect();
    /**
     * Display width in pixels, used to tell when the old tab lies off the right of the screen.
     */
    private int screenWidth = 0;


    /**
     * Indicator bounds in view pixels, written by onAnimationUpdate and drawn by dispatchDraw; it
     * stays empty until the first animation runs.
     */
    private RectF indicatorRect = new RectF();
    private List<? extends TabItem> tabs;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private PageChangeForwarder pageChangeForwarder = new PageChangeForwarder();
    private OnTabClickListener tabClickListener;
    private OnTabTouchListener tabTouchListener;

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFillViewport(true);
        setWillNotDraw(false);

        // The context must be an Activity: the cast throws ClassCastException for any other
        // Context.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        // -1 is MATCH_PARENT; with setFillViewport(true) above, the container is at least as wide
        // as the strip, which lets weighted tabs share its width when fillTabWidth is set.
        LinearLayout.LayoutParams tabContainerParam = new LinearLayout.LayoutParams(-1, -1);
        tabContainerParam.gravity = Gravity.CENTER_VERTICAL;
        tabContainer.setLayoutParams(tabContainerParam);
        addView(tabContainer);

        // Defaults are converted with ScreenUtil.dp2px first so each styled attribute below can
        // override them with a pixel value.
        tabHeight = ScreenUtil.dp2px(context, tabHeight);
        indicatorHeight = ScreenUtil.dp2px(context, indicatorHeight);
        indicatorBottomMargin = ScreenUtil.dp2px(context, indicatorBottomMargin);
        indicatorRadius = ScreenUtil.dp2px(context, indicatorRadius);
        indicatorWidth = ScreenUtil.dp2px(context, indicatorWidth);
        tabTextSize = ScreenUtil.dp2px(context, tabTextSize);
        selectedTabTextSize = ScreenUtil.dp2px(context, selectedTabTextSize);
        tabHorizontalPadding = ScreenUtil.dp2px(context, tabHorizontalPadding);

        // Attributes are read by their index in the styleable array, each falling back to the
        // converted default; the array is recycled once read.
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.SlidingTabStrip);

        tabHeight = a.getDimensionPixelOffset(7, tabHeight);
        indicatorHeight = a.getDimensionPixelSize(4, indicatorHeight);
        indicatorWidth = a.getDimensionPixelSize(6, indicatorWidth);
        indicatorColor = a.getColor(3, indicatorColor);
        tabTextSize = a.getDimensionPixelSize(14, tabTextSize);
        selectedTabTextSize = a.getDimensionPixelSize(10, selectedTabTextSize);
        tabTextColor = a.getColor(13, tabTextColor);
        selectedTabTextColor = a.getColor(9, selectedTabTextColor);
        tabHorizontalPadding = a.getDimensionPixelSize(12, tabHorizontalPadding);
        fillTabWidth = a.getBoolean(8, fillTabWidth);
        allCaps = a.getBoolean(15, allCaps);
        animateIndicator = a.getBoolean(5, animateIndicator);
        // The bottom line defaults to shown whatever showBottomLine held.
        showBottomLine = a.getBoolean(2, true);
        a.recycle();

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(indicatorColor);

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setStyle(Paint.Style.FILL);
        Resources res = context.getResources();
        dividerPaint.setColor(res.getColor(R.color.color_line));

        setupTouchListener();
    }

    /**
     * Only adds the forwarder; call this before setTabs, since setTabs decides tab kind and count
     * from this pager's adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeForwarder);
        }
    }

    private void setupTouchListener() {
        // Returning false leaves every event to the scroll view and the tab click handlers. DOWN
        // and MOVE both report onTabTouchDown, so it fires again for each move event.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (tabTouchListener != null) {
                            tabTouchListener.onTabTouchDown();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (tabTouchListener != null) {
                            tabTouchListener.onTabTouchUp();
                        }
                        break;
                }
                return false;
            }
        });
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void setTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    public void setOnTabTouchListener(OnTabTouchListener listener) {
        this.tabTouchListener = listener;
    }

    /**
     * Replaces all tabs. Example: with an adapter of 3 pages and 3 items, 3 DotTabViews are built;
     * with no pager and 2 items, 2 TextViews. With no adapter, an empty or null list is refused by
     * canSetTabs and the old tabs stay.
     */
    public void setTabs(List<? extends TabItem> tabs) {
        if (!canSetTabs(tabs)) {
            return;
        }
        tabContainer.removeAllViews();
        this.tabs = tabs;

        tabCount = 0;
        // The adapter count wins over tabs.size(); a null list with an adapter leaves no tabs. If
        // the adapter has more pages than the list has items, tabs.get(i) throws.
        if (viewPager != null && viewPager.getAdapter() != null) {
            tabCount = tabs == null ? 0 : viewPager.getAdapter().getCount();
        } else {
            tabCount = tabs.size();
        }

        // tabCount must be set before the loop, because applyTabMargins in addTabView checks
        // positions against it and picks the end margins from it.
        for (int i = 0; i < tabCount; i++) {
            if (viewPager != null && viewPager.getAdapter() != null) {
                addDotTab(i, this.tabs.get(i));
            } else {
                addTextTab(i, this.tabs.get(i).getName());
            }
        }

        // Tab positions are known only after layout, so the indicator and scroll wait for the next
        // global layout; the listener removes itself first so it runs once.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                SlidingTabStrip.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // selectedPosition is reset to the current item before animating, so the old and
                // new tab are the same one and, while it is on screen, the animation just places
                // the indicator under it.
                selectedPosition = getCurrentItem();
                animateIndicatorTo(tabContainer.getChildAt(selectedPosition));
                scrollToTab(selectedPosition);
            }
        });
        updateTabTextStyles();

        if (viewPager != null && viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Reapplies margins and text style to every tab; only the tab at getCurrentItem gets the
     * active style.
     */
    public void updateTabTextStyles() {
        for (int i = 0; i < tabCount; i++) {
            View tab = tabContainer.getChildAt(i);

            if (!(tab instanceof TextView) && !(tab instanceof DotTabView)) {
                continue;
            }

            TextView tabTextView = null;
            LinearLayout.LayoutParams lp = null;

            if (tab instanceof TextView) {
                tabTextView = (TextView) tab;
                lp = (LinearLayout.LayoutParams) tabTextView.getLayoutParams();
                setupTabTextStyle(tabTextView);
                applyTabMargins(i, tabTextView, lp);
            } else {
                tabTextView = ((DotTabView) tab).getTitleTextView();
                // For a DotTabView the margins go on the tab itself, while the text style goes on
                // its inner title.
                lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
                setupTabTextStyle(tabTextView);
                applyTabMargins(i, tab, lp);
            }
            if (getCurrentItem() == i) {
                setupActiveTextStyle(tabTextView);
            } else {
                setupTabTextStyle(tabTextView);
            }
            tabTextView.setAllCaps(allCaps);
        }
    }

    /**
     * Sizes are set in raw pixels, since tabTextSize and selectedTabTextSize were converted or
     * read as pixels.
     */
    private void setupTabTextStyle(TextView tabTextView) {
        tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        tabTextView.getPaint().setFakeBoldText(false);
        tabTextView.setTextColor(tabTextColor);
    }

    /**
     * The active tab differs by size, colour and a faux bold drawn by the Paint rather than a bold
     * typeface.
     */
    private void setupActiveTextStyle(TextView tabTextView) {
        tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTabTextSize);
        tabTextView.getPaint().setFakeBoldText(true);
        tabTextView.setTextColor(selectedTabTextColor);
    }

    /**
     * True when a pager with an adapter is attached, even for a null or empty list, or when the
     * list has at least one item.
     */
    private boolean canSetTabs(List<? extends TabItem> newTabs) {
        if ((viewPager != null && viewPager.getAdapter() != null) ||
                (newTabs != null && newTabs.size() > 0)) {
            return true;
        }
        return false;
    }

    /**
     * The dot state is fixed when the tab is built; a later change to showDot needs another
     * setTabs call.
     */
    private void addDotTab(final int position, TabItem titleTab) {
        DotTabView tab = new DotTabView(getContext());
        if (titleTab.showDot()) {
            tab.showDot();
        } else {
            tab.hideDot();
        }
        tab.setText(titleTab.getName());
        addTabView(position, tab);
    }

    private void addTextTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        addTabView(position, tab);
    }

    /**
     * Each click listener captures its own position; the external click listener hears it before
     * selectTab changes the selection.
     */
    private void addTabView(final int position, View tabView) {
        tabView.setFocusable(true);
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(position);
                }
                selectTab(position);
            }
        });
        // fillTabWidth gives every tab zero width and weight 1 so all tabs share the container
        // width equally; otherwise tabs wrap their content, centred, with 2dp vertical padding.
        LinearLayout.LayoutParams tabParams = fillTabWidth ?
                new LinearLayout.LayoutParams(0, -1, 1.0f) :
                new LinearLayout.LayoutParams(-2, -2);
        if (!fillTabWidth) {
            tabParams.gravity = Gravity.CENTER;
            tabView.setPadding(0, ScreenUtil.dp2px(getContext(), 2), 0, ScreenUtil.dp2px(getContext(), 2));
        }

        applyTabMargins(position, tabView, tabParams);

        tabContainer.addView(tabView);
    }

    /**
     * Positions outside 0..tabCount-1 are left unchanged; the layout params are set back on the
     * view so the new margins take effect.
     */
    private void applyTabMargins(int position, View view, LinearLayout.LayoutParams lp) {
        if (position < 0 || position >= tabCount) {
            return;
        }
        TabMargins margins = getTabMargins(position);
        lp.leftMargin = margins.leftMargin;
        lp.rightMargin = margins.rightMargin;
        view.setLayoutParams(lp);
    }

    /**
     * Example with tabCount 3 and padding P: position 0 gets left 18dp and right 2P, position 1
     * right 2P, position 2 right 18dp and left 0. With a single tab the last-tab case wins, so it
     * gets no left margin.
     */
    private TabMargins getTabMargins(int position) {
        TabMargins margins = new TabMargins();
        if (position == tabCount - 1) {
            margins.rightMargin = ScreenUtil.dp2px(getContext(), 18);
        } else if (position == 0) {
            margins.leftMargin = ScreenUtil.dp2px(getContext(), 18);
            margins.rightMargin = tabHorizontalPadding * 2;
        } else {
            margins.rightMargin = tabHorizontalPadding * 2;
        }
        return margins;
    }

    /**
     * The pager's page is the source of truth when one is attached; otherwise selectedPosition is.
     */
    private int getCurrentItem() {
        return viewPager != null ? viewPager.getCurrentItem() : selectedPosition;
    }

    private void selectTab(final int position) {
        if (viewPager != null) {
            // false jumps without smooth scrolling; the strip is then updated by
            // PageChangeForwarder.onPageSelected, not here.
            viewPager.setCurrentItem(position, false);
        } else {
            if (position != selectedPosition) {
                // The child count check keeps animateIndicatorTo off a missing tab;
                // updateSelection and scrollToTab guard themselves.
                if (position < tabContainer.getChildCount())
                    animateIndicatorTo(tabContainer.getChildAt(position));
                updateSelection(position, selectedPosition);
                selectedPosition = position;
            }
        }
    }

    private void animateIndicatorTo(View view) {
        // Both guards return before any state changes when there are no tabs or the current item
        // has no tab view.
        if (getCurrentItem() >= tabContainer.getChildCount()) return;
        if (tabContainer.getChildCount() == 0) return;

        if (animateIndicator) {
            lastSelectedTab = tabContainer.getChildAt(selectedPosition);
            newSelectedTab = view;
            indicatorActive = true;
            animationStartTime = 0;

            // Centres in container coordinates: a tab at left 100 with width 80 gives 140.
            int start = lastSelectedTab.getLeft() + lastSelectedTab.getMeasuredWidth() / 2;
            int end = newSelectedTab.getLeft() + newSelectedTab.getMeasuredWidth() / 2;

            lastSelectedTab.getGlobalVisibleRect(lastTabRect);
            newSelectedTab.getGlobalVisibleRect(newTabRect);
            // start from the screen edge when the previous tab is scrolled out of view
            if (lastTabRect.right < 0) {
                start = -lastSelectedTab.getMeasuredWidth() / 2;
            }
            if (lastTabRect.left > screenWidth) {
                start = screenWidth;
            }

            // The animator runs from old to new centre over 200 ms and reports each value to
            // onAnimationUpdate.
            indicatorAnimator = ValueAnimator.ofFloat(start, end);
            indicatorAnimator.setDuration(200);
            indicatorAnimator.addUpdateListener(this);
            indicatorAnimator.start();
        }
    }

    private void updateSelection(final int position, final int prevSelectedPosition) {
        // The new tab is cast to the same kind as the previous one, which holds because setTabs
        // builds every tab of one kind.
        if (position < tabContainer.getChildCount() && prevSelectedPosition < tabContainer.getChildCount()) {
            View previousTab = tabContainer.getChildAt(prevSelectedPosition);
            if (previousTab instanceof TextView) {
                TextView previousTabTextView = (TextView) previousTab;
                setupActiveTextStyle((TextView) tabContainer.getChildAt(position));
                setupTabTextStyle(previousTabTextView);
            } else if (previousTab instanceof DotTabView) {
                TextView previousTabTextView = ((DotTabView) previousTab).getTitleTextView();
                setupActiveTextStyle(((DotTabView) tabContainer.getChildAt(position)).getTitleTextView());
                setupTabTextStyle(previousTabTextView);
            }
        }
        scrollToTab(position);
    }

    /**
     * Animates scrollX over 300 ms so the tab's centre meets the strip's centre.
     */
    public void scrollToTab(int tabPosition) {
        if (tabContainer == null || tabContainer.getChildCount() == 0 || tabPosition >= tabContainer.getChildCount()) {
            return;
        }
        View tabView = tabContainer.getChildAt(tabPosition);
        int tabWidth = tabView.getMeasuredWidth();

        // center the tab horizontally
        int newScrollX = tabView.getLeft() + tabWidth / 2 - getWidth() / 2;
        // Example: a tab at left 500 and 100 wide in a strip 400 wide gives 500 + 50 - 200 = 350.
        ObjectAnimator scrollAnimator = ObjectAnimator.ofInt(SlidingTabStrip.this, "scrollX", newScrollX);
        scrollAnimator.setDuration(300);
        scrollAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The indicator is drawn after the children, so it sits over them, and only while tabs
        // exist.
        super.dispatchDraw(canvas);
        if (tabContainer.getChildCount() > 0) {
            canvas.drawRoundRect(indicatorRect, indicatorRadius, indicatorRadius, indicatorPaint);
        }

        // The line spans the wider of the strip and the tab container, so it covers content
        // scrolled out of view.
        if (showBottomLine) {
            canvas.drawLine(0, getHeight(), Math.max(getWidth(), tabContainer.getWidth()),
                    getHeight(), dividerPaint);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Converts the animated centre to bounds: with centre 140 and indicatorWidth 40 px, left
        // is 120 and right 160; the vertical span ends indicatorBottomMargin above the bottom
        // edge.
        indicatorRect.left = (int) ((float) animation.getAnimatedValue() - indicatorWidth / 2);
        indicatorRect.right = indicatorRect.left + indicatorWidth;
        indicatorRect.bottom = getHeight() - indicatorBottomMargin;
        indicatorRect.top = indicatorRect.bottom - indicatorHeight;
        // invalidate leads to dispatchDraw, which paints the new rect.
        invalidate();
        // Listeners are removed once the animation finishes. Each call to animateIndicatorTo
        // creates a new animator, so only the finished one is detached, not a newer one.
        if (animation.getAnimatedFraction() == 1) {
            animation.removeAllUpdateListeners();
        }
    }
}
