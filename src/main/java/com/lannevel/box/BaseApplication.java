package com.lannevel.box;

import android.app.Application;
import android.content.Context;

import app.video.AppContextHolder;

/**
 * The application: remembers when it was attached, for the launch time that HomeActivity reports
 * at its first window focus, and holds the application context.
 */
public class BaseApplication extends Application {
    public static long appAttachTime = 0;
    private static Context context;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Recorded at attach, before onCreate, so the reported launch time includes creating the
        // Application.
        appAttachTime = System.currentTimeMillis();
        // Null until attach runs.
        context = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences are read before HomeActivity initialises the holder (its permission request
        // and bottom bar come first).
        AppContextHolder.getInstance().init(this);
    }

    public static Context getContext() {
        return context;
    }
}
