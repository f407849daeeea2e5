/*
 * Shows a page's title as centred text in the selected-tab colour, with the whole view built in
 * code.
 */
package com.lannevel.box.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.video.yy.R;

import app.video.TabFragmentHelper;

/**
 * A plain home page: shows the title that TabFragmentHelper put in its arguments.
 */
public class PageFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextColor(getResources().getColor(R.color.tab_text_selected));
        // With no arguments, or no title in them, the text is null and the view shows nothing.
        view.setText(getArguments() == null ? null : getArguments().getString(TabFragmentHelper.ARG_TITLE));
        return view;
    }
}
