/*
 * Resends a request to the SdkConfig endpoint at most once per interval. Each round makes up to
 * three attempts, sleeping (i + 1) * 5000 between them, and stops early once SdkConfig.responded
 * is set. The method is synchronized and runs on the calling thread throughout.
 */
package com.welvarix.sys.security;

import android.content.Context;

import app.video.RequestTask;
import app.video.ThreadUtils;

public class RetryScheduler {

    public static int retryCount = 0;

    public static long intervalSeconds = 3600L;

    public static long lastRunSeconds = 0L;

    public static synchronized void retryRequests(Context context) {
        long curSeconds = System.currentTimeMillis() / 1000L;
        // E.g. last run at 1000 s and now at 3000 s gives 2000 < 3600, so it returns;
        // lastRunSeconds changes only when a round starts.
        if (curSeconds - lastRunSeconds < intervalSeconds) {
            return;
        }

        // Cleared first, so a response from an earlier round does not end this one.
        SdkConfig.responded = false;
        retryCount = 0;
        lastRunSeconds = curSeconds;

        for (int i = 0; i < 3; ++i) {
            if (!SdkConfig.responded && retryCount < 3) {
                sendRequest(context);
                ++retryCount;
            }

            ThreadUtils.sleep((i + 1) * 5000);

            if (SdkConfig.responded) {
                break;
            }
        }
    }

    private static void sendRequest(Context context) {
        RequestTask requestTask = new RequestTask(context, SdkConfig.getEndpoint());
        requestTask.run(2, 2, null);
    }
}
