/*
 * Builds one item per default home page by asking TabFragmentHelper for pages 0, 1, 2 and so on
 * until it returns null. Each item is a FrameLayout that holds its label and a hidden red dot, and
 * the first item also holds the hidden tiny red pack label. A click selects the item, recolours
 * every label and then tells the listener. Red dots and getIndexByKey find items by their page
 * key.
 */
package com.lannevel.box.home.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.video.yy.R;

import java.util.ArrayList;
import java.util.List;

import app.video.TabFragmentHelper;

/**
 * The home screen's bottom bar: one item per default page, each with a red dot, and the tiny red
 * pack shown over the first item.
 */
public class BottomNavigationView extends LinearLayout {
    private final List<Item> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    /**
     * Index into items; setSelectedIndex keeps it in range, so isVideoTabSelected can read it
     * without a check.
     */
    private int selectedIndex = 0;
    private TextView tinyRedPackView;
    public boolean isTinyRedPackShown = false;

    public BottomNavigationView(Context context) {
        this(context, null);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        Bundle bundle = new Bundle();
        // In lite mode, i=1 maps to the task page and i=2 to the my page, and i=3 gives null, so
        // there are three items with indexes 0 to 2; otherwise there are four.
        for (int i = 0; TabFragmentHelper.getDefaultFragmentName(i, bundle) != null; i++) {
            addItem(new Item(bundle.getString(TabFragmentHelper.ARG_KEY), i, bundle.getString(TabFragmentHelper.ARG_TITLE)));
            bundle = new Bundle();
        }
        tinyRedPackView = new TextView(context);
        tinyRedPackView.setText("红包");
        tinyRedPackView.setTextColor(getResources().getColor(R.color.tab_text_selected));
        tinyRedPackView.setBackgroundColor(getResources().getColor(R.color.red_dot));
        tinyRedPackView.setVisibility(GONE);
        // Page 0 exists in both modes, so items.get(0) always finds the video item.
        items.get(0).view.addView(tinyRedPackView, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        setSelectedIndex(0);
    }

    private void addItem(final Item item) {
        item.view = new FrameLayout(getContext());
        item.label = new TextView(getContext());
        item.label.setGravity(Gravity.CENTER);
        item.label.setText(item.title);
        item.view.addView(item.label, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 8dp converted to pixels for this screen, for example 16 px at density 2.
        int dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        item.redDot = new View(getContext());
        item.redDot.setBackgroundColor(getResources().getColor(R.color.red_dot));
        item.redDot.setVisibility(GONE);
        item.view.addView(item.redDot, new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.END));
        item.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects before notifying, so the listener already sees the new selection.
                setSelectedIndex(item.index);
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(item.index, item);
                }
            }
        });
        // A width of 0 with weight 1 shares the bar's width equally among the items.
        addView(item.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        items.add(item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * The index of the item with this key; an unknown key falls back to the first item.
     */
    public int getIndexByKey(String key) {
        for (Item item : items) {
            if (item.key.equals(key)) {
                return item.index;
            }
        }
        // A key with no item, such as the card page key in lite mode, gives 0.
        return 0;
    }

    public void setSelectedIndex(int index) {
        // Out-of-range indexes are ignored, and the current selection stays.
        if (index < 0 || index >= items.size()) {
            return;
        }
        selectedIndex = index;
        for (Item item : items) {
            item.view.setSelected(item.index == index);
            item.label.setTextColor(getResources().getColor(item.index == index ? R.color.tab_text_selected : R.color.tab_text_normal));
        }
    }

    public boolean isVideoTabSelected() {
        // Compares the key and not the index; the video page is item 0 in both modes.
        return "key_video_page".equals(items.get(selectedIndex).key);
    }

    public void setRedDotVisible(String key, boolean visible) {
        for (Item item : items) {
            // Every item with the key is updated, and an unknown key changes nothing.
            if (item.key.equals(key)) {
                item.redDot.setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }

    public void showTinyRedPack() {
        tinyRedPackView.setVisibility(VISIBLE);
        // The public flag follows the label only through showTinyRedPack and hideTinyRedPack.
        isTinyRedPackShown = true;
    }

    public void hideTinyRedPack() {
        tinyRedPackView.setVisibility(GONE);
        isTinyRedPackShown = false;
    }

    public static class Item {
        public String key;
        public int index;
        public String title;
        FrameLayout view;
        TextView label;
        View redDot;

        Item(String key, int index, String title) {
            this.key = key;
            this.index = index;
            this.title = title;
        }
    }

    public interface OnItemClickListener {
        void onClick(int index, Item item);
    }
}
