/*
 * Loads GDT feed, reward-video and splash ads for a UnionAdSlot, wraps them in the library's Union
 * ad types and reports lifecycle events to UnionAdTracker. Each fetch builds the SDK ad object
 * from the current activity and the slot's app and unit ids, then turns SDK callbacks into
 * listener calls. On feed or reward failure a given PayloadListener is asked for the "__sdk__tt"
 * channel instead. Reward and splash ads are kept in static fields, so the show methods act on the
 * latest fetch and must follow it. Static gdtAdInfo and exposureTime are shared by both paths, and
 * installedApks links clicked app ads to later install reports.
 */
package com.lannevel.union.sdk.helper;

import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.lannevel.union.sdk.AdManager;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.model.AdInfo;
import com.lannevel.union.sdk.model.UnionFeedAdImpl;
import com.lannevel.union.sdk.model.UnionRewardAdImpl;
import com.lannevel.union.sdk.model.UnionSplashAdImpl;
import com.lannevel.union.sdk.tracker.UnionAdTracker;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.WeakHashMap;

public class GDTHelper {

    private static final String TAG = "GDTHelper";

    /**
     * Time of the last onADShow or onADPresent, shared by reward and splash, so a later show of
     * either type overwrites it.
     */
    private static long exposureTime = 0;
    /**
     * AdInfo that the later reward or splash callbacks report with; reward sets it in onADLoad,
     * splash at the start of fetchSplashAd.
     */
    private static AdInfo gdtAdInfo;
    /**
     * Keeps the latest feed loader referenced after fetchFeedAd returns; each call replaces it.
     */
    private static NativeUnifiedAD mAdManager;

    /**
     * Package name to AdInfo for clicked app ads, created on first registration. As a WeakHashMap
     * it keeps an entry only while its package-name key is strongly reachable elsewhere.
     */
    private static WeakHashMap<String, AdInfo> installedApks;

    /**
     * Latest reward ad built by fetchRewardAd; onADLoad parses gdtAdInfo from it and
     * showRewardVideoAd shows it.
     */
    private static RewardVideoAD rewardVideoAD;

    /**
     * Requests unionAdSlot.getAdCount() native ads. A null slot is reported to listener with code
     * -1 and nothing is requested. Loaded ads go to listener when it is set, otherwise into
     * cacheUnionFeedAds, so a caller filling a cache passes a null listener.
     */
    public static void fetchFeedAd(final UnionAdSlot unionAdSlot, final List<UnionFeedAd> cacheUnionFeedAds,
                                   final UnionFeedAd.UnionFeedAdListener listener,
                                   final AdManager.PayloadListener payloadListener) {
        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(-1, "请求GDT信息流广告 unionAdSlot = null");
            }
            Log.e("UAD_LOG", "请求GDT信息流广告 unionAdSlot = null");
            return;
        }
        UnionAdTracker.realSlot(unionAdSlot, "gdt");
        mAdManager = new NativeUnifiedAD(UnionActivityUtils.getInstance().getCurrentActivity(),
                unionAdSlot.getAppId(), unionAdSlot.getUnitId(), new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                if (list != null && list.size() != 0) {
                    List<UnionFeedAd> unionFeedAds = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        // The uuid is resolved inside the loop, so with an empty slot uuid each ad
                        // of a batch gets its own random value, while a set uuid is shared by the
                        // whole batch.
                        String uuid = unionAdSlot.getUuid();
                        if (TextUtils.isEmpty(uuid)) {
                            uuid = UUID.randomUUID().toString();
                        }
                        AdInfo gdtInfo = AdInfo.parse(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), list.get(i));
                        gdtInfo.setUuid(uuid);
                        gdtInfo.setExtraInfo(unionAdSlot.getExtraInfo());
                        gdtInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                        gdtInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                        UnionFeedAdImpl unionFeedAd = new UnionFeedAdImpl(list.get(i), gdtInfo);
                        if (listener != null) {
                            unionFeedAds.add(unionFeedAd);
                        } else {
                            if (cacheUnionFeedAds != null) {
                                cacheUnionFeedAds.add(unionFeedAd);
                            }
                        }
                        //数据上报
                        UnionAdTracker.fill(gdtInfo);
                        // Fill and show are both reported per ad as soon as it is loaded, not when
                        // it is later rendered.
                        UnionAdTracker.show(gdtInfo);
                    }
                    // listener receives a single list holding the whole batch, after every ad has
                    // been tracked.
                    if (listener != null) {
                        listener.onLoad(unionFeedAds);
                    }
                } else {
                    // An empty or null list counts as an error with code -1 and is not passed on
                    // to payloadListener.
                    if (listener != null) {
                        listener.onError(-1, "请求GDT信息流广告无返回数据");
                    }
                    Log.e("UAD_LOG", "请求GDT信息流广告无返回数据");
                }
            }

            // When payloadListener is given it takes precedence and listener never hears of the
            // failure; the error is tracked in both cases.
            @Override
            public void onNoAD(AdError adError) {
                //失败进入下一个渠道请求
                if(payloadListener != null){
                    payloadListener.onPayload("__sdk__tt", null, unionAdSlot.getExtraInfo());
                } else if (listener != null) {
                    listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                }
                UnionAdTracker.error(unionAdSlot.getSlotId(), adError.getErrorCode(), adError.getErrorMsg());
                Log.e("UAD_LOG", "请求GDT信息流广告失败 " + adError.getErrorCode() + " : " + adError.getErrorMsg());
            }
        });
        mAdManager.setVideoPlayPolicy(1);
        mAdManager.setVideoADContainerRender(1);
        mAdManager.loadData(unionAdSlot.getAdCount());
    }

    /**
     * Loads one reward video; a null slot reports -1 to listener. The UnionRewardAdImpl is created
     * before the request so every callback forwards to whatever interaction listener the caller
     * sets on it after onLoad. Playing it needs a separate call to showRewardVideoAd.
     */
    public static void fetchRewardAd(final UnionAdSlot unionAdSlot,
                                     final UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                                     final AdManager.PayloadListener payloadListener) {
        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(-1, "unionAdSlot is null ");
            }
            return;
        }
        UnionAdTracker.realSlot(unionAdSlot, "gdt");
        final UnionRewardVideoAd unionRewardVideoAd = new UnionRewardAdImpl(null, "gdt");
        rewardVideoAD = new RewardVideoAD(
                UnionActivityUtils.getInstance().getCurrentActivity(),
                unionAdSlot.getAppId(),
                unionAdSlot.getUnitId(), new RewardVideoADListener() {

                    @Override
                    public void onADLoad() {
                        // Same uuid rule as the feed path: the slot's uuid, or a fresh random one
                        // when it is empty.
                        String uuid = unionAdSlot.getUuid();
                        if (TextUtils.isEmpty(uuid)) {
                            uuid = UUID.randomUUID().toString();
                        }
                        // Parsed from the loaded RewardVideoAD and stored statically, where the
                        // show, click, reward and close callbacks read it.
                        gdtAdInfo = AdInfo.parse(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), rewardVideoAD);
                        gdtAdInfo.setUuid(uuid);
                        gdtAdInfo.setExtraInfo(unionAdSlot.getExtraInfo());

                        //数据上报
                        UnionAdTracker.fill(gdtAdInfo);
                        if (listener != null) {
                            listener.onLoad(unionRewardVideoAd);
                        }
                    }

                    @Override
                    public void onVideoCached() {
                    }

                    @Override
                    public void onADShow() {
                        exposureTime = System.currentTimeMillis();
                        if (unionRewardVideoAd.getAdInteractionListener() != null) {
                            unionRewardVideoAd.getAdInteractionListener().onAdShow();
                        }
                        //回调
                        UnionAdTracker.show(gdtAdInfo);
                    }

                    @Override
                    public void onADExpose() {
                        //回调
                        UnionAdTracker.impress(gdtAdInfo);
                    }

                    @Override
                    public void onReward() {
                        if (unionRewardVideoAd.getAdInteractionListener() != null) {
                            // The reward is passed on as verified, with the fixed arguments true,
                            // 0 and an empty string.
                            unionRewardVideoAd.getAdInteractionListener().onRewardVerify(true, 0, "");
                        }
                        UnionAdTracker.reward(gdtAdInfo);
                    }

                    @Override
                    public void onADClick() {
                        if (unionRewardVideoAd.getAdInteractionListener() != null) {
                            unionRewardVideoAd.getAdInteractionListener().onAdVideoBarClick();
                        }
                        UnionAdTracker.click(gdtAdInfo);
                        // For app ads the click also marks a download start and registers the
                        // package so installFinish can report the install later.
                        if(gdtAdInfo.isApp()) {
                            UnionAdTracker.downloadStart(gdtAdInfo);
                            registerInstallingApp(gdtAdInfo.getPackageName(), gdtAdInfo);
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        if (unionRewardVideoAd.getAdInteractionListener() != null) {
                            unionRewardVideoAd.getAdInteractionListener().onVideoComplete();
                        }
                        UnionAdTracker.complete(gdtAdInfo);
                    }

                    @Override
                    public void onADClose() {
                        if (unionRewardVideoAd.getAdInteractionListener() != null) {
                            unionRewardVideoAd.getAdInteractionListener().onAdClose();
                        }
                        //回调
                        UnionAdTracker.close(gdtAdInfo);
                        // Duration is close time minus the show time kept in exposureTime; for
                        // example, shown at 1000 ms and closed at 31000 ms reports 30000 ms.
                        UnionAdTracker.exposure(gdtAdInfo, System.currentTimeMillis() - exposureTime);
                    }

                    @Override
                    public void onError(AdError adError) {
                        // Same precedence as the feed path: a given payloadListener replaces the
                        // error callback, and the tracker logs the error either way.
                        if(payloadListener != null){
                            //失败进入下一个渠道请求
                            payloadListener.onPayload("__sdk__tt", null, unionAdSlot.getExtraInfo());
                        } else if (listener != null) {
                            listener.onError(adError.getErrorCode(), adError.getErrorMsg());
                        }
                        UnionAdTracker.error(unionAdSlot.getSlotId(), adError.getErrorCode(), adError.getErrorMsg());
                    }
                });
        rewardVideoAD.loadAD();
    }

    /**
     * Unlike the other fetches, onLoad fires synchronously once the SplashAD is built, before any
     * ad has loaded; the ad is fetched and shown only when showSplashAd is given a container.
     * There is no payloadListener fallback, so onNoAD goes straight to listener, and timeout is
     * cast from long to int.
     */
    public static void fetchSplashAd(
            final UnionAdSlot unionAdSlot,
            final UnionSplashAd.UnionSplashAdListener listener, long timeout) {
        // A fresh AdInfo built from the slot and unit ids alone, replacing whatever the reward
        // path last stored in gdtAdInfo.
        gdtAdInfo = new AdInfo(unionAdSlot.getSlotId(), unionAdSlot.getUnitId());
        final UnionSplashAd unionSplashAd = new UnionSplashAdImpl(gdtAdInfo, "gdt");
        // timeout is narrowed to int and handed to SplashAD as its final argument.
        splashAD = new SplashAD(
                UnionActivityUtils.getInstance().getCurrentActivity(),
                unionAdSlot.getAppId(),
                unionAdSlot.getUnitId(),
                new SplashADListener() {
                    @Override
                    public void onADDismissed() {//广告消失
                        // Dismissal is reported as a skip, both to the tracker and to the
                        // interaction listener.
                        UnionAdTracker.skip(gdtAdInfo);
                        if (unionSplashAd.getInteractionListener() != null) {
                            unionSplashAd.getInteractionListener().onAdSkip();
                        }
                    }

                    @Override
                    public void onNoAD(AdError adError) {//广告加载失败
                        if (listener != null) {
                            listener.onError(adError.getErrorCode(), "请求GDT开屏广告失败 " + adError.getErrorMsg());
                        }
                        Log.e("UAD_LOG", "请求GDT开屏广告失败 " + adError.getErrorCode() + " : " + adError.getErrorMsg());
                    }

                    @Override
                    public void onADPresent() {//广告展示
                        // Fill and show are reported only once the splash is presented, and this
                        // time starts the exposure duration.
                        exposureTime = System.currentTimeMillis();
                        if (unionSplashAd.getInteractionListener() != null) {
                            unionSplashAd.getInteractionListener().onAdShow(null);
                        }
                        UnionAdTracker.fill(gdtAdInfo);
                        UnionAdTracker.show(gdtAdInfo);
                        Log.e("UAD_LOG", "请求GDT开屏广告成功");
                    }

                    @Override
                    public void onADExposure() {//展示
                        UnionAdTracker.impress(gdtAdInfo);
                        // Duration from onADPresent to this exposure callback, measured with the
                        // shared exposureTime.
                        UnionAdTracker.exposure(gdtAdInfo, System.currentTimeMillis() - exposureTime);
                    }

                    @Override
                    public void onADClicked() {//点击
                        if (unionSplashAd.getInteractionListener() != null) {
                            unionSplashAd.getInteractionListener().onAdClick(null);
                        }
                        UnionAdTracker.click(gdtAdInfo);
                        if(gdtAdInfo.isApp()) {
                            UnionAdTracker.downloadStart(gdtAdInfo);
                            registerInstallingApp(gdtAdInfo.getPackageName(), gdtAdInfo);
                        }
                    }

                    @Override
                    public void onADTick(long mm) {//倒计时回调，返回广告还将被展示的剩余时间。
                    }
                },
                (int) timeout);
        if (listener != null) {
            listener.onLoad(unionSplashAd);
        }
    }

    /**
     * Reports an install at most once per registration: the entry is removed, so a second call for
     * the same package finds nothing, and unregistered names are ignored.
     */
    public static void installFinish(String packageName) {
        if(installedApks != null && installedApks.size() != 0){
            AdInfo adInfo = installedApks.remove(packageName);
            if(adInfo != null){
                UnionAdTracker.installed(adInfo);
            }
        }
    }

    /**
     * Empty package names or a null AdInfo are ignored; registering the same package again
     * replaces its AdInfo.
     */
    public static void registerInstallingApp(String packageName, AdInfo adInfo) {
        if(!TextUtils.isEmpty(packageName) && adInfo != null){
            if(installedApks == null){
                installedApks = new WeakHashMap<>();
            }
            installedApks.put(packageName, adInfo);
        }
    }

    /**
     * Latest splash ad built by fetchSplashAd; showSplashAd loads and displays it.
     */
    private static SplashAD splashAD;

    /**
     * Does nothing until fetchRewardAd has created an ad, and then shows only the most recent one.
     */
    public static void showRewardVideoAd() {
        if (rewardVideoAD != null) {
            rewardVideoAD.showAD();
        }
    }

    /**
     * fetchAndShowIn both loads and displays the splash in container; without a prior
     * fetchSplashAd nothing happens.
     */
    public static void showSplashAd(ViewGroup container) {
        if (splashAD != null) {
            splashAD.fetchAndShowIn(container);
        }
    }
}
