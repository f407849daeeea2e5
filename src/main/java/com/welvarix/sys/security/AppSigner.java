/*
 * Two helpers for request authentication: the uppercase hex SHA-1 of the app's first signing
 * certificate, and a hex signature of a string built from content, app id, channel and a timestamp
 * in seconds. Both swallow any Throwable and then return their initial value.
 */
package com.welvarix.sys.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.util.Calendar;

import app.video.AppHolder;
import app.video.HexUtils;

public final class AppSigner {

    public static String getSignatureSha1() {
        String signature = "0000000000000000000000000000000000000000";

        try {
            // Prefers the context held in SdkConfig, falling back to AppHolder's application
            // context when that is null.
            Context context = SdkConfig.getInstance().appContext == null ? AppHolder.getInstance().getApplicationContext() : SdkConfig.getInstance().appContext;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            signature = HexUtils.toHex(MessageDigest.getInstance("SHA1").digest(packageInfo.signatures[0].toByteArray())).toUpperCase();
        } catch (Throwable ignored) {
        }

        return signature;
    }

    public static String signRequest(String content) {
        // Epoch seconds cast to int, joined as content_appId_channel_timestamp; e.g. "x", "7", "c"
        // and 1000 give "x_7_c_1000".
        int timestamp = (int)(Calendar.getInstance().getTimeInMillis() / 1000L);
        SdkConfig.getInstance();
        String appId = SdkConfig.getAppId();
        String channel = SdkConfig.getChannel();
        String payload = content + "_" + appId + "_" + channel + "_" + timestamp;
        String result = "";

        try {
            // The payload is signed by the native layer
            byte[] signed = (byte[]) a.meta(601, null, payload.getBytes());
            result = HexUtils.toHex(signed);
        } catch (Throwable ignored) {
        }

        return result;
    }

}
