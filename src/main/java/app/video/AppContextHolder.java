package app.video;

import android.content.Context;

/**
 * Holds the application context for the helpers that have none of their own.
 */
public class AppContextHolder {
    private static final AppContextHolder INSTANCE = new AppContextHolder();
    private Context context;

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context, not the one passed in, so an activity given here is not held.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Null until init runs.
     */
    public Context getContext() {
        return context;
    }
}
