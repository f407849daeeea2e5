/*
 * Opens private preference files by name through the context in AppContextHolder, which must be
 * initialised before any call. Writes use apply, so they are saved in the background.
 */
package app.video;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences, one file per name.
 */
public class SpUtils {

    static SharedPreferences get(String file) {
        return AppContextHolder.getInstance().getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static int getInt(String file, String key, int defValue) {
        return get(file).getInt(key, defValue);
    }

    public static void putInt(String file, String key, int value) {
        get(file).edit().putInt(key, value).apply();
    }

    public static void putString(String file, String key, String value) {
        get(file).edit().putString(key, value).apply();
    }
}
