package app.video;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that use the app's urls register while they live; the dark background is a saved
 * flag in the preferences file "app_urls".
 */
public class AppUrls {
    /**
     * Each owner is kept at most once; removal goes by equals, so removing an unknown owner does
     * nothing.
     */
    private static final List<Object> registered = new ArrayList<>();

    public static void register(Object owner) {
        if (!registered.contains(owner)) {
            registered.add(owner);
        }
    }

    public static void unregister(Object owner) {
        registered.remove(owner);
    }

    public static boolean isDarkBackground() {
        // False until the flag is saved.
        return SpUtils.get("app_urls").getBoolean("dark_background", false);
    }
}
