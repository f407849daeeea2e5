package app.video;

import android.util.Log;

import java.util.Arrays;

/**
 * The statistics sink: no stats server is named, so each event goes to the log under the tag
 * "Stat", with its fields.
 */
public class StatUtils {
    public static final String TAG = "Stat";

    public static void reportLaunchTime(long millis) {
        onEvent("launch_time", "ms", millis);
    }

    /** Fields come in name, value pairs. */
    public static void onEvent(String event, Object... fields) {
        StringBuilder line = new StringBuilder(event);
        // An odd last field has no value and is dropped: ("a", 1, "b") logs "event a=1".
        for (int i = 0; i + 1 < fields.length; i += 2) {
            Object value = fields[i + 1];
            line.append(' ').append(fields[i]).append('=')
                    .append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        Log.i(TAG, line.toString());
    }
}
