/*
 * Reads two boolean switches from the "feature_flags" preferences; the video container is on and
 * lite mode off until a value is saved.
 */
package app.video;

/**
 * Switches kept in the preferences file "feature_flags".
 */
public class FeatureFlags {
    public static final String FILE = "feature_flags";

    public static boolean isVideoContainerEnabled() {
        return SpUtils.get(FILE).getBoolean("video_container", true);
    }

    public static boolean isLiteMode() {
        return SpUtils.get(FILE).getBoolean("lite_mode", false);
    }
}
