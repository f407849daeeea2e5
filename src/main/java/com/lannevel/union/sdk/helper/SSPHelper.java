/*
 * Requests Baidu mobile ads for union slots and reports them through the union listeners and
 * UnionAdTracker. Feed ads arrive as a list of NativeResponse, which is wrapped at once and
 * recorded as filled and shown. Reward video goes through one static RewardVideoAd:
 * fetchRewardVideoAd creates and loads it, and showRewardVideoAd plays it. Baidu's callbacks
 * forward to the interaction listener set on the returned wrapper. The static sspAdInfo and
 * exposureTime tie the show, click, reward and close events together, so one reward ad is tracked
 * at a time.
 */
package com.lannevel.union.sdk.helper;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.lannevel.union.sdk.AdManager;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.model.AdInfo;
import com.lannevel.union.sdk.model.UnionFeedAdImpl;
import com.lannevel.union.sdk.model.UnionRewardAdImpl;
import com.lannevel.union.sdk.tracker.UnionAdTracker;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SSPHelper {

    /**
     * Tracking info for the reward ad on screen. It is built in onAdShow and rebuilt after close,
     * and click, reward and close events report against it.
     */
    private static AdInfo sspAdInfo = null;
    /**
     * Set when the reward ad shows. onAdClose subtracts it from the current time to get exposure
     * in milliseconds; for example, shown at 10000 and closed at 25000 gives 15000.
     */
    private static long exposureTime = 0;
    /**
     * Replaced on each fetchRewardVideoAd call, so showRewardVideoAd plays the most recently
     * fetched ad.
     */
    private static RewardVideoAd rewardVideoAd;

    public static void fetchFeedAd(final UnionAdSlot adSlot, final List<UnionFeedAd> cache, final UnionFeedAd.UnionFeedAdListener listener, final AdManager.PayloadListener payloadListener) {
        if (adSlot == null) {
            if (listener != null) {
                listener.onError(-1, "unionAdSlot is null ");
            }
            return;
        }
        UnionAdTracker.realSlot(adSlot, "ssp");
        new BaiduNative(UnionActivityUtils.getInstance().getCurrentActivity(), adSlot.getUnitId(), new BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeLoad(List<NativeResponse> ads) {
                if (ads == null || ads.size() == 0) {
                    if (listener != null) {
                        listener.onError(-1, "请求SSP信息流广告无返回数据");
                    }
                    Log.e("UAD_LOG", "请求SSP信息流广告无返回数据");
                    return;
                }
                List<UnionFeedAd> adList = new ArrayList<>();
                for (int i = 0; i < ads.size(); i++) {
                    // Every ad in the batch shares the slot's uuid when one is set; a random uuid
                    // is generated per ad only when it is empty.
                    String uuid = adSlot.getUuid();
                    if (TextUtils.isEmpty(uuid)) {
                        uuid = UUID.randomUUID().toString();
                    }
                    AdInfo adInfo = AdInfo.parse(adSlot.getSlotId(), adSlot.getUnitId(), ads.get(i));
                    adInfo.setUuid(uuid);
                    adInfo.setExtraInfo(adSlot.getExtraInfo());
                    adInfo.setExpressViewWidth(adSlot.getExpressViewWidth());
                    adInfo.setExpressViewHeight(adSlot.getExpressViewHeight());
                    UnionFeedAdImpl impl = new UnionFeedAdImpl(ads.get(i), adInfo);
                    if (listener != null) {
                        adList.add(impl);
                    } else {
                        if (cache != null) {
                            cache.add(impl);
                        }
                    }
                    // Fill and show are both tracked as soon as the ad loads, not when it is
                    // displayed.
                    UnionAdTracker.fill(adInfo);
                    UnionAdTracker.show(adInfo);
                }
                if (listener != null) {
                    listener.onLoad(adList);
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode nativeErrorCode) {
                // Only this failure path forwards the slot's uuid to the PayloadListener; an empty
                // result goes to the listener alone.
                if (payloadListener != null) {
                    payloadListener.onPayload("__sdk__tt", adSlot.getUuid(), adSlot.getExtraInfo());
                } else {
                    if (listener != null) {
                        listener.onError(nativeErrorCode.ordinal(), nativeErrorCode.toString());
                    }
                }
                Log.e("UAD_LOG", "请求SSP信息流广告失败 " + nativeErrorCode.toString());
            }
        }).makeRequest(new RequestParameters.Builder()
                .downloadAppConfirmPolicy(3)
                .build());
    }

    public static void fetchRewardVideoAd(UnionAdSlot adSlot, final UnionRewardVideoAd.UnionRewardVideoAdListener listener, final AdManager.PayloadListener payloadListener) {
        if (adSlot == null) {
            if (listener != null) {
                listener.onError(-1, "unionAdSlot is null ");
            }
            return;
        }
        UnionAdTracker.realSlot(adSlot, "ssp");
        // The wrapper holds no Baidu ad. The callbacks below reach the caller through the
        // interaction listener it is given later.
        final UnionRewardVideoAd unionRewardAd = new UnionRewardAdImpl(null, "ssp");
        rewardVideoAd = new RewardVideoAd(UnionActivityUtils.getInstance().getCurrentActivity(), adSlot.getUnitId(), new RewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onAdShow() {
                exposureTime = System.currentTimeMillis();
                if (unionRewardAd.getAdInteractionListener() != null) {
                    unionRewardAd.getAdInteractionListener().onAdShow();
                }
                // Tracking info is created here, at show time, not at load time.
                sspAdInfo = AdInfo.parse(adSlot.getSlotId(), adSlot.getUnitId(), rewardVideoAd);
                UnionAdTracker.fill(sspAdInfo);
                UnionAdTracker.show(sspAdInfo);
            }

            @Override
            public void onAdClick() {
                if (unionRewardAd.getAdInteractionListener() != null) {
                    unionRewardAd.getAdInteractionListener().onAdVideoBarClick();
                }
                UnionAdTracker.click(sspAdInfo);
            }

            @Override
            public void onAdFailed(String reason) {
                if (payloadListener != null) {
                    payloadListener.onPayload("__sdk__tt", null, adSlot.getExtraInfo());
                } else {
                    if (listener != null) {
                        listener.onError(-1, reason);
                    }
                }
            }

            @Override
            public void onAdClose(float playScale) {
                if (unionRewardAd.getAdInteractionListener() != null) {
                    unionRewardAd.getAdInteractionListener().onAdClose();
                }
                UnionAdTracker.close(sspAdInfo);
                UnionAdTracker.exposure(sspAdInfo, System.currentTimeMillis() - exposureTime);
                // Rebuilt after close so that the next show starts from a fresh AdInfo.
                sspAdInfo = AdInfo.parse(adSlot.getSlotId(), adSlot.getUnitId(), rewardVideoAd);
            }

            @Override
            public void onVideoDownloadSuccess() {
                // Success is reported only once the video has downloaded, not when the request
                // returns.
                if (listener != null) {
                    listener.onLoad(unionRewardAd);
                }
            }

            @Override
            public void onVideoDownloadFailed() {
            }

            @Override
            public void playCompletion() {
                if (unionRewardAd.getAdInteractionListener() != null) {
                    // Completion grants the reward with an amount of 0 and an empty name before
                    // reporting video complete.
                    unionRewardAd.getAdInteractionListener().onRewardVerify(true, 0, "");
                    unionRewardAd.getAdInteractionListener().onVideoComplete();
                }
                UnionAdTracker.reward(sspAdInfo);
                UnionAdTracker.complete(sspAdInfo);
            }
        });
        // load() is asynchronous. onLoad follows once the video is downloaded; a load failure
        // goes to onAdFailed instead.
        rewardVideoAd.load();
    }

    /**
     * Does nothing until fetchRewardVideoAd has created an ad; after that it shows the latest one.
     */
    public static void showRewardVideoAd() {
        if (rewardVideoAd != null) {
            rewardVideoAd.show();
        }
    }
}
