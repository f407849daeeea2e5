/*
 * Tells the caller of HomeStartupManager.start whether a countdown began.
 */
package app.video;

public interface StatusCallback {

    void call(boolean isCountDown);
}
