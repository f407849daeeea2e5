/*
 * Wraps a reward video ad from one of several sources selected by adSource. The TTRewardVideoAd
 * and LiquidRewardVideoAd constructors set "tt" and "adx", and the third constructor takes any
 * source name without an ad object. The caller stores a listener first. showRewardVideoAd then
 * binds it to the held ad through the bindData overload for that ad type and shows the ad, or, for
 * the other names, hands display to a static helper. Only the tt binding reports events to
 * UnionAdTracker, including the time from show to close and the download progress.
 */
package com.lannevel.union.sdk.model;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.helper.GDTHelper;
import com.lannevel.union.sdk.helper.SSPHelper;
import com.lannevel.union.sdk.helper.SigmobHelper;
import com.lannevel.union.sdk.helper.TTHelper;
import com.lannevel.union.sdk.helper.YomobHelper;
import com.lannevel.union.sdk.tracker.UnionAdTracker;

public class UnionRewardAdImpl implements UnionRewardVideoAd {
    private TTRewardVideoAd ttRewardVideoAd;
    private LiquidRewardVideoAd liquidRewardVideoAd;
    private String adSource = "tt";
    private AdInfo adInfo;
    private UnionRewardAdInteractionListener unionRewardAdInteractionListener;

    public UnionRewardAdImpl(TTRewardVideoAd ad, AdInfo adInfo) {
        ttRewardVideoAd = ad;
        this.adInfo = adInfo;
    }

    public UnionRewardAdImpl(LiquidRewardVideoAd ad, AdInfo adInfo) {
        this.adSource = "adx";
        liquidRewardVideoAd = ad;
        this.adInfo = adInfo;
    }


    /**
     * Holds no ad object; showRewardVideoAd uses the source name alone to pick a static helper.
     */
    public UnionRewardAdImpl(AdInfo adInfo, String adSource) {
        this.adSource = adSource;
        this.adInfo = adInfo;
    }

    @Override
    public UnionRewardAdInteractionListener getAdInteractionListener() {
        return unionRewardAdInteractionListener;
    }

    @Override
    public void setUnionRewardAdInteractionListener(UnionRewardAdInteractionListener listener) {
        // The listener is read only when showRewardVideoAd runs, so it must be set before that
        // call to receive events.
        this.unionRewardAdInteractionListener = listener;
    }

    /**
     * Time the tt ad was shown, in milliseconds; onAdClose subtracts it to get how long the ad was
     * on screen.
     */
    private long exposureTime = 0;

    /**
     * A null ad does nothing. Each callback tracks first and then forwards to the listener if it
     * is non-null, so tracking happens even when the caller gave no listener.
     */
    private void bindData(TTRewardVideoAd ad, final UnionRewardAdInteractionListener listener) {
        if (ad != null) {
            ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    UnionAdTracker.impress(adInfo);
                    exposureTime = System.currentTimeMillis();
                    if (listener != null) {
                        listener.onAdShow();
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    UnionAdTracker.click(adInfo);
                    if (listener != null) {
                        listener.onAdVideoBarClick();
                    }
                }

                @Override
                public void onAdClose() {
                    UnionAdTracker.close(adInfo);
                    // Exposure is measured from show to close: an ad shown at 2,000 ms and closed
                    // at 32,000 ms reports 30,000.
                    UnionAdTracker.exposure(adInfo, System.currentTimeMillis() - exposureTime);
                    if (listener != null) {
                        listener.onAdClose();
                    }
                }

                @Override
                public void onVideoComplete() {
                    UnionAdTracker.complete(adInfo);
                    if (listener != null) {
                        listener.onVideoComplete();
                    }
                }

                @Override
                public void onVideoError() {
                    if (listener != null) {
                        listener.onVideoError();
                    }
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    // A reward event is tracked on every verify callback, whether rewardVerify is
                    // true or false.
                    UnionAdTracker.reward(adInfo);
                    if (listener != null) {
                        listener.onRewardVerify(rewardVerify, rewardAmount, rewardName);
                    }
                }

                @Override
                public void onSkippedVideo() {
                    if (listener != null) {
                        listener.onSkippedVideo();
                    }
                }
            });
            // interaction type 4: app download ad
            if (ad.getInteractionType() == 4) {
                ad.setDownloadListener(new TTAppDownloadListener() {

                    // Latch for each listener instance, so downloadStart is tracked once per run;
                    // onIdle clears it, so a restarted download is tracked again.
                    private boolean downloadActive;

                    @Override
                    public void onIdle() {
                        downloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!downloadActive) {
                            downloadActive = true;
                            UnionAdTracker.downloadStart(adInfo);
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        // Tracks the install start and registers the package with TTHelper; only
                        // the registration needs a non-null adInfo.
                        UnionAdTracker.installStart(adInfo);
                        if (adInfo != null) {
                            TTHelper.registerInstallingApp(adInfo.getPackageName(), adInfo);
                        }
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                    }
                });
            }
        }
    }

    /**
     * Forwards adx events to the caller without tracking. A click of any type maps to
     * onAdVideoBarClick, and the reward callback forwards nothing.
     */
    private void bindData(final LiquidRewardVideoAd ad, final UnionRewardAdInteractionListener listener) {
        ad.setInteractionListener(new LiquidRewardVideoAd.InteractionListener() {

            @Override
            public void onAdShow() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onAdClick(int type) {
                if (listener != null) {
                    listener.onAdVideoBarClick();
                }
            }

            @Override
            public void onAdClose() {
                if (listener != null) {
                    listener.onAdClose();
                }
            }

            @Override
            public void onVideoComplete() {
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }

            @Override
            public void onRewardVerify() {

            }
        });
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        // Binding happens at show time, so the most recently set listener is the one used. Each ad
        // branch needs both the source name and its ad object; otherwise the name is checked
        // against the helper sources, and if none matches nothing is shown.
        if ("adx".equalsIgnoreCase(adSource) && liquidRewardVideoAd != null) {
            bindData(liquidRewardVideoAd, unionRewardAdInteractionListener);
            liquidRewardVideoAd.showRewardVideoAd(activity);
        } else if ("tt".equalsIgnoreCase(adSource) && ttRewardVideoAd != null) {
            // The listener is bound before the ad is shown so the first show callback is not
            // missed.
            bindData(ttRewardVideoAd, unionRewardAdInteractionListener);
            ttRewardVideoAd.showRewardVideoAd(activity);
        } else if ("gdt".equalsIgnoreCase(adSource)) {
            // The gdt and ssp helpers take no arguments, smb takes the activity, and ymb also
            // takes adInfo and the listener.
            GDTHelper.showRewardVideoAd();
        } else if ("ssp".equalsIgnoreCase(adSource)) {
            SSPHelper.showRewardVideoAd();
        } else if ("smb".equalsIgnoreCase(adSource)) {
            SigmobHelper.showRewardVideoAd(activity);
        } else if ("ymb".equalsIgnoreCase(adSource)) {
            YomobHelper.showRewardVideoAd(activity, adInfo, unionRewardAdInteractionListener);
        }
    }
}
