/*
 * Initialises the ByteDance ad SDK at most once and hands out its ad manager afterwards. init
 * delegates to doInit, which builds a TTAdConfig from the app id, the debug flag and the app's
 * label, and calls TTAdSdk.init only while the static sInit flag is false. get depends on that
 * flag, so init must run before any call to get, or get throws.
 */
package com.lannevel.union.sdk.factory;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class TTAdManagerHolder {

    /**
     * Set only after TTAdSdk.init returns; it blocks repeat initialisation and gates every call to
     * get.
     */
    private static boolean sInit;

    private static TTAdConfig buildConfig(Context content, String appId, boolean debug) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .appName(getAppName(content))
                .useTextureView(
                        true) // 使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .titleBarTheme(1) // 落地页主题
                .allowShowNotify(true) // 是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) // 是否在锁屏场景支持展示广告落地页
                .debug(debug) // 测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .directDownloadNetworkType(4, 3) // 允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程，true支持
                .build();
    }

    private static void doInit(Context context, String appId, boolean debug) {
        if (!sInit) {
            TTAdSdk.init(context, buildConfig(context, appId, debug));
            sInit = true;
        }
    }

    public static TTAdManager get() {
        if (!sInit) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    /**
     * Reads the label through PackageManager; any exception, including a failed cast of the
     * CharSequence label to String, is swallowed and the starting empty value is returned.
     */
    private static String getAppName(Context context) {
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception e) {
        }
        return appName;
    }

    public static void init(Context context, String appId, boolean debug) {
        doInit(context, appId, debug);
    }

}
