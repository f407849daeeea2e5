/*
 * Keeps one config string under key "ad_config" in the private preferences file "AdLiquid",
 * fetched through AdTool's context on each call.
 */
package com.lannevel.adx.sdk.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannevel.adx.sdk.AdTool;

public class SpHelper {

    private static SharedPreferences getSharedPreference() {
        return AdTool.getAdTool().getContext().getSharedPreferences("AdLiquid", Context.MODE_PRIVATE);
    }

    public static String getString(String defVal) {
        return getSharedPreference().getString("ad_config", defVal);
    }

    public static void setString(String config) {
        // apply writes to disk in the background.
        getSharedPreference().edit().putString("ad_config", config).apply();
    }

    public static void remove() {
        getSharedPreference().edit().remove("ad_config").apply();
    }

}
