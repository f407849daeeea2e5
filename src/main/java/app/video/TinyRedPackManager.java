/*
 * Singleton that runs at most one CountDownTimer. A new countdown cancels the old one, marks the
 * pack unavailable and asks the listener to refresh. The timer reports every tick and, at the end,
 * marks the pack available. Only one listener is held at a time.
 */
package app.video;

import android.os.CountDownTimer;

/**
 * Counts down to the next tiny red pack, which is available once the count ends.
 */
public class TinyRedPackManager {
    private static final TinyRedPackManager INSTANCE = new TinyRedPackManager();
    private Listener listener;
    private CountDownTimer timer;
    /**
     * Set only by onFinish and cleared by each new countdown; release leaves it as it is.
     */
    private boolean available;

    public static TinyRedPackManager getInstance() {
        return INSTANCE;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isRedPackAvailable() {
        return available;
    }

    /** A new count takes the pack away until it ends. */
    public void startCountDown(long millis) {
        // Cancelling first keeps the old timer from finishing and making the pack available during
        // the new count.
        cancel();
        available = false;
        if (listener != null) {
            listener.refreshData();
        }
        // The listener is read anew at each tick and at the end, so one set after the start still
        // hears them.
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.onCountDown(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                available = true;
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }.start();
    }

    public void release() {
        cancel();
        listener = null;
    }

    private void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public interface Listener {
        void onCountDown(long leftTime);

        void onFinish();

        void refreshData();
    }
}
