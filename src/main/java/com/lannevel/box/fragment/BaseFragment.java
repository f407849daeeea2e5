package com.lannevel.box.fragment;

import android.support.v4.app.Fragment;

import java.util.HashMap;

/**
 * Base of the app's pages: a page name for statistics and the extra parameters a page adds to
 * them.
 */
public class BaseFragment extends Fragment {

    public String getPageName() {
        return getClass().getSimpleName();
    }

    /**
     * Adds nothing by default; a page overrides this to add its parameters.
     */
    public void addExtraParams(boolean isShowAnim, HashMap<String, String> params) {
    }
}
