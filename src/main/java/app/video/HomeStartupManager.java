/*
 * Singleton that begins the tiny red pack countdown only when the startup configuration is
 * non-null and has a positive countdown. It then always tells the callback whether a countdown
 * began.
 */
package app.video;

import com.appbox.baseutils.GlobalConfig;

/**
 * Starts what the startup configuration asks for when the home screen opens.
 */
public class HomeStartupManager {
    private static final HomeStartupManager INSTANCE = new HomeStartupManager();

    public static HomeStartupManager getInstance() {
        return INSTANCE;
    }

    public void start(StatusCallback callback, GlobalConfig.StartupConfig config) {
        boolean countDown = config != null && config.tinyRedPackCountDown > 0;
        if (countDown) {
            TinyRedPackManager.getInstance().startCountDown(config.tinyRedPackCountDown);
        }
        callback.call(countDown);
    }
}
