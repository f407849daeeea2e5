package com.lannevel.box.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens. A screen without a title bar answers null.
 */
public class AppBoxBaseActivity extends FragmentActivity {

    protected String getTitleText() {
        return null;
    }

    /**
     * Both title methods return null here; screens with a title override them.
     */
    public String getPageTitle() {
        return null;
    }
}
