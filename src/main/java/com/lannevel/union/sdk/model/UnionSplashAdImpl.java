/*
 * Wraps a splash ad with the same three-constructor pattern: a "tt" or "adx" ad object, or a bare
 * source name for which a static helper does the work. render places the ad's view into the
 * caller's container, binds the stored listener at that moment, and returns whether a branch ran.
 * The tt binding reports clicks, shows, skips, time-outs and download progress to UnionAdTracker
 * before forwarding them; the adx binding only forwards.
 */
package com.lannevel.union.sdk.model;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.lannevel.adx.sdk.LiquidSplashAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.helper.GDTHelper;
import com.lannevel.union.sdk.helper.TTHelper;
import com.lannevel.union.sdk.tracker.UnionAdTracker;

public class UnionSplashAdImpl implements UnionSplashAd {
    private TTSplashAd ttSplashAd;
    private String adSource = "tt";
    private AdInfo adInfo;
    private InteractionListener interactionListener;
    private LiquidSplashAd liquidSplashAd;

    public UnionSplashAdImpl(TTSplashAd ad, AdInfo adInfo) {
        ttSplashAd = ad;
        this.adInfo = adInfo;
    }

    public UnionSplashAdImpl(LiquidSplashAd ad, AdInfo adInfo) {
        adSource = "adx";
        liquidSplashAd = ad;
        this.adInfo = adInfo;
    }

    /**
     * Holds no ad object; of the bare source names, only "gdt" produces anything, through
     * GDTHelper in render.
     */
    public UnionSplashAdImpl(AdInfo adInfo, String adSource) {
        this.adInfo = adInfo;
        this.adSource = adSource;
    }

    @Override
    public InteractionListener getInteractionListener() {
        return interactionListener;
    }

    @Override
    public boolean render(final ViewGroup container) {
        if (container == null) {
            return false;
        }
        if ("adx".equalsIgnoreCase(adSource) && liquidSplashAd != null) {
            // The listener is captured here, so it must be set before render. The container is
            // emptied so the ad view is its only child.
            bindData(liquidSplashAd, interactionListener);
            container.removeAllViews();
            container.addView(liquidSplashAd.getView());
            return true;
        } else if ("tt".equalsIgnoreCase(adSource) && ttSplashAd != null) {
            // Follows the same order as adx: bind, clear the container, then add the splash view.
            bindData(ttSplashAd, interactionListener);
            container.removeAllViews();
            container.addView(ttSplashAd.getSplashView());
            return true;
        } else if ("gdt".equalsIgnoreCase(adSource)) {
            GDTHelper.showSplashAd(container);
            return true;
        }
        return false;
    }

    @Override
    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    /**
     * A null ad does nothing. Every callback tracks before forwarding, so events are counted even
     * with no listener, and the type argument is dropped on forwarding.
     */
    private void bindData(TTSplashAd ad, final InteractionListener interactionListener) {
        if (ad != null) {
            ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    UnionAdTracker.click(adInfo);
                    if (interactionListener != null) {
                        interactionListener.onAdClick(view);
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    UnionAdTracker.impress(adInfo);
                    if (interactionListener != null) {
                        interactionListener.onAdShow(view);
                    }
                }

                @Override
                public void onAdSkip() {
                    UnionAdTracker.skip(adInfo);
                    if (interactionListener != null) {
                        interactionListener.onAdSkip();
                    }
                }

                @Override
                public void onAdTimeOver() {
                    UnionAdTracker.timeover(adInfo);
                    if (interactionListener != null) {
                        interactionListener.onAdTimeOver();
                    }
                }
            });
            // interaction type 4: app download ad
            if (ad.getInteractionType() == 4) {
                ad.setDownloadListener(new TTAppDownloadListener() {

                    // Latch for each listener instance, so downloadStart is tracked once per run
                    // until onIdle clears it.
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
                        // Install start is tracked with adInfo as it is; only the TTHelper
                        // registration needs adInfo to be non-null.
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
     * Forwards adx splash events one to one, with no tracker calls; a null ad leaves the listener
     * unbound.
     */
    private void bindData(LiquidSplashAd ad, final InteractionListener interactionListener) {
        if (ad != null) {
            ad.setInteractionListener(new LiquidSplashAd.InteractionListener() {
                @Override
                public void onAdClick(View view) {
                    if (interactionListener != null) {
                        interactionListener.onAdClick(view);
                    }
                }

                @Override
                public void onAdShow(View view) {
                    if (interactionListener != null) {
                        interactionListener.onAdShow(view);
                    }
                }

                @Override
                public void onAdSkip() {
                    if (interactionListener != null) {
                        interactionListener.onAdSkip();
                    }
                }

                @Override
                public void onAdTimeOver() {
                    if (interactionListener != null) {
                        interactionListener.onAdTimeOver();
                    }
                }
            });
        }
    }
}
