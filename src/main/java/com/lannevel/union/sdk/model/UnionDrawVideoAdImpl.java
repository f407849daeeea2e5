/*
 * Wraps one draw-style video ad from one of two sources, chosen by which constructor ran: adSource
 * stays "tt" for the TTNativeExpressAd constructor and becomes "adx" for the LiquidDrawVideoAd
 * one. Every public method branches on adSource and checks that the matching ad is non-null;
 * otherwise it returns null or zero, or does nothing. setInteractionListener does the real wiring.
 * It attaches callbacks that forward to the caller's listener, reports clicks, shows, play time,
 * completion and download progress to UnionAdTracker, and then asks the ad to render. render only
 * starts adx playback, and only on its first call.
 */
package com.lannevel.union.sdk.model;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.helper.TTHelper;
import com.lannevel.union.sdk.tracker.UnionAdTracker;

public class UnionDrawVideoAdImpl implements UnionDrawVideoAd {
    private TTNativeExpressAd ttNativeExpressAd;
    private AdInfo adInfo;
    /**
     * Defaults to "tt"; only the adx constructor changes it, and every method compares it
     * case-insensitively.
     */
    private String adSource = "tt";
    private InteractionListener interactionListener;
    private LiquidDrawVideoAd liquidDrawVideoAd;
    /**
     * Set by the first render call that posts a video start, so later calls do nothing.
     */
    private boolean rendered;

    public UnionDrawVideoAdImpl(TTNativeExpressAd ttNativeExpressAd, AdInfo adInfo) {
        this.ttNativeExpressAd = ttNativeExpressAd;
        this.adInfo = adInfo;
    }

    public UnionDrawVideoAdImpl(LiquidDrawVideoAd ad, AdInfo adInfo) {
        this.adSource = "adx";
        this.liquidDrawVideoAd = ad;
        this.adInfo = adInfo;
    }

    @Override
    public View getDrawView() {
        // adx returns the liquid ad's own view and tt returns the express view; the result is null
        // when the source matches neither or its ad is missing, so callers must check it before
        // adding it to a layout.
        if ("adx".equalsIgnoreCase(adSource) && liquidDrawVideoAd != null) {
            return liquidDrawVideoAd.getView();
        } else if ("tt".equalsIgnoreCase(adSource) && ttNativeExpressAd != null) {
            return ttNativeExpressAd.getExpressAdView();
        }
        return null;
    }

    @Override
    public double getVideoDuration() {
        if ("adx".equalsIgnoreCase(adSource) && liquidDrawVideoAd != null) {
            return liquidDrawVideoAd.getDuration();
        } else if ("tt".equalsIgnoreCase(adSource) && ttNativeExpressAd != null && adInfo != null) {
            // Divides the adInfo duration by 1000.0, so 15000 becomes 15.0; the double literal
            // keeps the fraction, so 1500 gives 1.5 rather than 1. The adx branch returns the ad's
            // own duration unchanged.
            return adInfo.getDuration() / 1000.0;
        }
        return 0;
    }

    @Override
    public void render() {
        // Only the adx ad is started here; a tt ad renders from setInteractionListener instead.
        // The flag is set before posting, so a second call made before the post runs adds no
        // second start.
        if (!rendered && "adx".equalsIgnoreCase(adSource) && liquidDrawVideoAd != null) {
            rendered = true;
            // startVideo is posted to the main looper so it runs on the UI thread, whichever
            // thread calls render.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    liquidDrawVideoAd.startVideo();
                }
            });
        }
    }

    /**
     * Wall-clock start of the current tt playback span in milliseconds; the video listener writes
     * it on start or resume and reads it on pause.
     */
    private long exposureTime = 0;

    @Override
    public void setInteractionListener(final InteractionListener interactionListener) {
        // Only the first non-null listener is kept, and later calls are ignored entirely, so the
        // callbacks and the render call below are wired once.
        if (this.interactionListener == null) {
            this.interactionListener = interactionListener;
            if ("adx".equalsIgnoreCase(adSource) && liquidDrawVideoAd != null) {
                liquidDrawVideoAd.setInteractionListener(new LiquidDrawVideoAd.InteractionListener() {

                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    // For adx only the render outcomes are forwarded, and nothing is reported to
                    // UnionAdTracker.
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        interactionListener.onRenderSuccess(view, width, height);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        interactionListener.onRenderFail(view, msg, code);
                    }
                });
                // Render is requested after the listener is attached, so the render success or
                // failure callback reaches the caller.
                liquidDrawVideoAd.render();
            } else if ("tt".equalsIgnoreCase(adSource) && ttNativeExpressAd != null) {
                ttNativeExpressAd.setCanInterruptVideoPlay(true);
                ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        if (interactionListener != null) {
                            interactionListener.onAdClick(view, type);
                        }
                        // The click is counted whether or not the caller supplied a listener.
                        UnionAdTracker.click(adInfo);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        if (interactionListener != null) {
                            interactionListener.onAdShow(view, type);
                        }
                        // An impression is counted on every show callback the ad reports.
                        UnionAdTracker.impress(adInfo);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        if (interactionListener != null) {
                            interactionListener.onRenderFail(view, msg, code);
                        }
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        if (interactionListener != null) {
                            interactionListener.onRenderSuccess(view, width, height);
                        }
                    }
                });
                ttNativeExpressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                    @Override
                    public void onVideoLoad() {

                    }

                    @Override
                    public void onVideoError(int i, int i1) {

                    }

                    @Override
                    public void onVideoAdStartPlay() {
                        // Opens a playback span that the next pause closes.
                        exposureTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onVideoAdPaused() {
                        // Reports the span length: a span started at 1,000 ms and paused at 4,500
                        // ms sends 3,500. The reset to 0 marks that no span is open until the next
                        // start or resume.
                        UnionAdTracker.exposure(adInfo, System.currentTimeMillis() - exposureTime);
                        exposureTime = 0;
                    }

                    @Override
                    public void onVideoAdContinuePlay() {
                        // A resumed video starts a new span, as onVideoAdStartPlay does.
                        exposureTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onProgressUpdate(long l, long l1) {

                    }

                    @Override
                    public void onVideoAdComplete() {
                        UnionAdTracker.complete(adInfo);
                    }

                    @Override
                    public void onClickRetry() {

                    }
                });
                // interaction type 4: app download ad
                if (ttNativeExpressAd.getInteractionType() == 4) {
                    ttNativeExpressAd.setDownloadListener(new TTAppDownloadListener() {

                        // Latch for each listener instance, so a download start is reported once
                        // per active run; onIdle clears it, so a download that begins again is
                        // reported again.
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
                            // Install start is tracked with adInfo as it is; the null check guards
                            // only the TTHelper registration, which keys the package name to
                            // adInfo.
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
                // Render is requested last, after every listener is attached, so no early callback
                // is missed.
                ttNativeExpressAd.render();
            }
        }
    }
}
