/*
 * Connects a union ad layer to the TGSDK rewarded-video SDK, with every piece of state held in
 * static fields. initSdk reads the TGSDK_APPID manifest entry, then sets up the SDK once on a
 * background thread and registers preload and monitor listeners. fetchRewardAd stores the slot and
 * its listeners and records the slot id under a "liquid_" config key. When the SDK reports a
 * loaded award video, createRewardAd checks that key and hands back either an ad object or a
 * payload. showRewardVideoAd installs an ad listener that forwards show, click and close events to
 * the caller and to UnionAdTracker.
 */
package com.lannevel.union.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.lannevel.union.sdk.AdManager;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.model.AdInfo;
import com.lannevel.union.sdk.model.UnionRewardAdImpl;
import com.lannevel.union.sdk.tracker.UnionAdTracker;
import com.soulgame.sgsdk.tgsdklib.TGSDK;
import com.soulgame.sgsdk.tgsdklib.TGSDKServiceResultCallBack;
import com.soulgame.sgsdk.tgsdklib.ad.ITGADListener;
import com.soulgame.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.soulgame.sgsdk.tgsdklib.ad.ITGPreloadListener;

import java.util.Map;
import java.util.UUID;

public class YomobHelper {
    /**
     * Checked and set inside the worker thread of initSdk, so later calls do not run the SDK setup
     * again.
     */
    public static boolean hasInited = false;
    /**
     * These two strings match the literal keys that createRewardAd passes to TGSDK.getSDKConfig.
     */
    public static final String KEY_LIQUID_PAYLOAD = "LiquidRewardedVideoAdPayload";
    public static final String KEY_LIQUID_UUID = "LiquidRewardedVideoAdUuid";
    /**
     * Set in onShowSuccess and subtracted in onADClose to give the exposure time in milliseconds.
     */
    private static long exposureTime = 0L;
    /**
     * The fields hold one pending fetch; a new fetchRewardAd call replaces them, and each listener
     * is set to null after its one callback.
     */
    private static UnionRewardVideoAd.UnionRewardVideoAdListener unionRewardVideoAdListener = null;
    private static AdManager.PayloadListener unionRewardPayloadListener = null;
    private static UnionAdSlot unionRewardAdSlot = null;

    /**
     * Returns "" when the package lookup fails, or null when the metadata bundle lacks the key;
     * callers test the result with TextUtils.isEmpty, which covers both cases.
     */
    private static String getMetadata(Context context, String key) {
        PackageManager packageManager;
        ApplicationInfo applicationInfo;
        String value = "";
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (!(applicationInfo == null || applicationInfo.metaData == null)) {
                value = applicationInfo.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Does nothing unless TGSDK_APPID is present; all SDK setup runs on a new thread, so it can
     * still be in progress when this method returns.
     */
    public static void initSdk(final Activity activity, final boolean debugMode) {
        if (!TextUtils.isEmpty(getMetadata(activity, "TGSDK_APPID"))) {
            new Thread(new Runnable() {
                public final void run() {
                    if (!YomobHelper.hasInited) {
                        YomobHelper.hasInited = true;
                        TGSDK.setDebugModel(debugMode);
                        // These configs are set before initialize so they are already in place
                        // when the SDK starts.
                        TGSDK.setSDKConfig("disableCheckPermissions", "yes");
                        TGSDK.setSDKConfig("debugForceADSDK", "liquid");
                        TGSDK.initialize(activity, new TGSDKServiceResultCallBack() {
                            public void onSuccess(Object result, Map<String, String> map) {
                            }

                            public void onFailure(Object result, String error) {
                                Log.e("UAD_LOG", "Yomob广告SDK初始化失败");
                            }
                        });
                        TGSDK.setUserGDPRConsentStatus("yes");
                        TGSDK.setIsAgeRestrictedUser("no");
                        TGSDK.preloadAd(activity, new ITGPreloadListener() {
                            public void onInterstitialLoaded(String scene) {
                            }

                            public void onInterstitialVideoLoaded(String scene) {
                            }

                            // This is the only path from a finished load to createRewardAd, and so
                            // to onLoad or onPayload.
                            public void onAwardVideoLoaded(String scene) {
                                YomobHelper.createRewardAd(scene);
                            }

                            public void onPreloadSuccess(String result) {
                            }

                            public void onPreloadFailed(String scene, String error) {
                                Log.e("UAD_LOG", "YoMob配置拉取失败, " + scene + " : " + error);
                            }
                        });
                        TGSDK.setADMonitorListener(new ITGADMonitorListener() {
                            public void onADSkip(String scene) {
                            }

                            public void onADComplete(String scene, String result) {
                            }

                            public void onADAward(boolean awarded, String scene) {
                            }

                            public void onADFetchFailed(String scene, String error) {
                                if (YomobHelper.unionRewardPayloadListener != null) {
                                    // Whenever the payload listener is non-null, unionRewardAdSlot
                                    // is non-null too, because fetchRewardAd only stores the
                                    // listener after it rejects a null slot. A failure answers
                                    // with the marker "__sdk__tt" and a fresh random UUID.
                                    YomobHelper.unionRewardPayloadListener.onPayload("__sdk__tt", UUID.randomUUID().toString(), YomobHelper.unionRewardAdSlot.getExtraInfo());
                                    YomobHelper.unionRewardPayloadListener = null;
                                }
                                Log.e("UAD_LOG", "Yomob激励视频广告加载异常");
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * A null slot is reported as error -1 and leaves the stored state as it was; otherwise the
     * slot receives a UUID if it has none.
     */
    public static void fetchRewardAd(UnionAdSlot unionAdSlot, UnionRewardVideoAd.UnionRewardVideoAdListener rewardVideoAdListener, AdManager.PayloadListener payloadListener) {
        if (unionAdSlot == null) {
            if (rewardVideoAdListener != null) {
                rewardVideoAdListener.onError(-1, "unionAdSlot is null");
            }
            return;
        }
        String uuid = unionAdSlot.getUuid();
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }
        UnionAdTracker.realSlot(unionAdSlot, "ymb");
        unionAdSlot.setUuid(uuid);
        unionRewardVideoAdListener = rewardVideoAdListener;
        unionRewardPayloadListener = payloadListener;
        unionRewardAdSlot = unionAdSlot;
        // Stores the slot id under a key built from the unit id, for example unit "u1" with slot
        // 42 gives "liquid_u1" = "42". createRewardAd compares against this value to tell whether
        // a loaded ad belongs to the current slot.
        TGSDK.setSDKConfig("liquid_" + unionAdSlot.getUnitId(), "" + unionAdSlot.getSlotId());
        // The boolean result is not used here; the outcome comes back later through the listeners
        // registered in initSdk.
        TGSDK.couldShowAd(unionAdSlot.getUnitId());
    }

    /**
     * The first branch reports an error because no fetch is pending, the second handles an ad that
     * matches the stored slot, and the third answers a mismatch with the "__sdk__tt" marker.
     */
    private static void createRewardAd(String scene) {
        if (unionRewardAdSlot == null) {
            if (unionRewardVideoAdListener != null) {
                unionRewardVideoAdListener.onError(-1, "unionAdSlot is null");
            }
        } else if (TGSDK.getSDKConfig("liquid_" + unionRewardAdSlot.getUnitId()).equals("" + unionRewardAdSlot.getSlotId())) {
            // The loaded ad belongs to the current slot; a payload, if present, is handed over instead of the ad.
            AdInfo adInfo = getAdInfo(unionRewardAdSlot.getSlotId(), unionRewardAdSlot.getAppId(), unionRewardAdSlot.getUnitId(), unionRewardAdSlot.getUuid());
            // The returned AdInfo carries the slot's app id, unit id, UUID and extra info, with
            // source "ymb".
            adInfo.setAppId(unionRewardAdSlot.getAppId());
            adInfo.setExtraInfo(unionRewardAdSlot.getExtraInfo());
            String payload = TGSDK.getSDKConfig("LiquidRewardedVideoAdPayload");
            // With no payload, an ad object goes to the reward listener and only that listener is
            // cleared. With a payload, only the payload listener is called and cleared.
            if (TextUtils.isEmpty(payload)) {
                UnionRewardAdImpl unionRewardAdImpl = new UnionRewardAdImpl(adInfo, "ymb");
                if (unionRewardVideoAdListener != null) {
                    unionRewardVideoAdListener.onLoad(unionRewardAdImpl);
                    unionRewardVideoAdListener = null;
                    return;
                }
                return;
            }
            String payloadUuid = TGSDK.getSDKConfig("LiquidRewardedVideoAdUuid");
            if (unionRewardPayloadListener != null) {
                unionRewardPayloadListener.onPayload(payload, payloadUuid, unionRewardAdSlot.getExtraInfo());
                unionRewardPayloadListener = null;
            }
        } else if (unionRewardPayloadListener != null) {
            // Unlike onADFetchFailed, this passes the slot's own UUID and not a new random one.
            unionRewardPayloadListener.onPayload("__sdk__tt", unionRewardAdSlot.getUuid(), unionRewardAdSlot.getExtraInfo());
            unionRewardPayloadListener = null;
        }
    }

    /**
     * A null activity or adInfo leads straight to onVideoError, and no SDK listener is installed.
     */
    public static void showRewardVideoAd(final Activity activity, final AdInfo adInfo, final UnionRewardVideoAd.UnionRewardAdInteractionListener unionRewardAdInteractionListener) {
        if (activity == null || adInfo == null) {
            if (unionRewardAdInteractionListener != null) {
                unionRewardAdInteractionListener.onVideoError();
            }
            return;
        }
        // Each call replaces the single SDK-wide ad listener, so only the most recent show
        // receives events.
        TGSDK.setADListener(new ITGADListener() {
            public final void onShowSuccess(String scene, String result) {
                YomobHelper.exposureTime = System.currentTimeMillis();
                if (unionRewardAdInteractionListener != null) {
                    unionRewardAdInteractionListener.onAdShow();
                }
                UnionAdTracker.show(adInfo);
                UnionAdTracker.impress(adInfo);
            }

            public final void onShowFailed(String scene, String result, String error) {
                if (unionRewardAdInteractionListener != null) {
                    unionRewardAdInteractionListener.onVideoError();
                }
            }

            public final void onADClick(String scene, String result) {
                if (unionRewardAdInteractionListener != null) {
                    unionRewardAdInteractionListener.onAdVideoBarClick();
                }
                UnionAdTracker.click(adInfo);
            }

            public final void onADClose(String scene, String result, boolean couldReward) {
                if (unionRewardAdInteractionListener != null) {
                    // Reward verification is always reported as false with amount 0, and the
                    // tracker records reward and completion no matter what couldReward says.
                    unionRewardAdInteractionListener.onRewardVerify(false, 0, "0");
                    unionRewardAdInteractionListener.onVideoComplete();
                    unionRewardAdInteractionListener.onAdClose();
                }
                UnionAdTracker.reward(adInfo);
                UnionAdTracker.complete(adInfo);
                UnionAdTracker.close(adInfo);
                // For example, shown at 1000 ms and closed at 31000 ms gives an exposure of 30000
                // ms.
                UnionAdTracker.exposure(adInfo, System.currentTimeMillis() - YomobHelper.exposureTime);
            }
        });
        if (TGSDK.couldShowAd(adInfo.getUnitId())) {
            // showAd is posted to the UI thread, and fill is tracked only after showAd has been
            // called.
            activity.runOnUiThread(new Runnable() {
                public final void run() {
                    TGSDK.showAd(activity, adInfo.getUnitId());
                    UnionAdTracker.fill(adInfo);
                }
            });
            return;
        }
        // When the SDK says the unit cannot be shown, the caller gets onVideoError and no tracker
        // event is recorded.
        Log.e("UAD_LOG", "TGSDK.couldShowAd(ymbConfig) : false");
        if (unionRewardAdInteractionListener != null) {
            unionRewardAdInteractionListener.onVideoError();
        }
    }

    private static AdInfo getAdInfo(long slotId, String appId, String unitId, String uuid) {
        AdInfo adInfo = new AdInfo(slotId, unitId);
        adInfo.setAppId(appId);
        adInfo.setUuid(uuid);
        adInfo.setSource("ymb");
        return adInfo;
    }
}
