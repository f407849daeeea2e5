/*
 * Adapts the Liquid ad SDK, reached through AdTool, to the union SDK's slot, ad and listener
 * types. initSdk has to run before any fetch method, because each fetch gets its loader through
 * AdTool.getAdTool(). Each fetch copies the slot id (and, for reward ads, the orientation) from a
 * UnionAdSlot into a LiquidAdSlot and starts an asynchronous load. Its callback wraps each usable
 * result in a Union*Impl, with an AdInfo built from the union slot. Failures, empty results and
 * ads that carry a payload go to the PayloadListener when one is given, and otherwise reach the
 * caller's listener as an error.
 */
package com.lannevel.union.sdk.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidAdSlot;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.LiquidFeedAd;
import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.lannevel.adx.sdk.LiquidSplashAd;
import com.lannevel.union.sdk.AdManager;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.model.AdInfo;
import com.lannevel.union.sdk.model.UnionDrawVideoAdImpl;
import com.lannevel.union.sdk.model.UnionFeedAdImpl;
import com.lannevel.union.sdk.model.UnionRewardAdImpl;
import com.lannevel.union.sdk.model.UnionSplashAdImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields, and every method is static, so calls share no state in this class.
 */
public class LiquidHelper {

    /**
     * Passes the debug flag, channel and Context to AdTool's builder and initializes AdTool with
     * the result; the fetch methods below rely on this having run.
     */
    public static void initSdk(Context context, boolean debug, String channel) {
        AdTool.Builder builder = new AdTool.Builder()
                .setDebug(debug)
                .setChannel(channel)
                .setContext(context);
        AdTool.initialize(builder.build());
    }

    /**
     * Requests one splash ad with the given timeout. onLoad, onError and onTimeout from Liquid are
     * mapped onto the listener. There is no PayloadListener here, so failures always go to
     * listener.onError and a timeout goes to listener.onTimeout.
     */
    public static void fetchSplashAd(UnionAdSlot unionAdSlot, UnionSplashAd.UnionSplashAdListener listener, long timeout) {
        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(-1, "请求Liquid开屏广告 unionAdSlot = null");
            }
            Log.e("UAD_LOG", "请求Liquid开屏广告 unionAdSlot = null");
            return;
        }
        LiquidAdSlot adSlot = new LiquidAdSlot.Builder()
                .setSlotId(unionAdSlot.getSlotId())
                .build();
        AdTool.getAdTool().getAdxManager().loadSplashAd(adSlot, new LiquidSplashAd.SplashAdListener() {
            @Override
            public void onLoad(final LiquidSplashAd ad) {
                if (ad == null) {
                    if (listener != null) {
                        listener.onError(-1, "请求Liquid开屏广告无返回数据");
                    }
                    Log.e("UAD_LOG", "请求Liquid开屏广告无返回数据");
                    return;
                }
                // Only the slot id and an empty second argument go into AdInfo; splash ads copy no
                // express size or template.
                AdInfo adInfo = new AdInfo(unionAdSlot.getSlotId(), "");
                UnionSplashAdImpl impl = new UnionSplashAdImpl(ad, adInfo);
                if (listener != null) {
                    listener.onLoad(impl);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (listener != null) {
                    // The Liquid code and message are folded into the text, and the listener
                    // receives -1 as its code.
                    listener.onError(-1, "请求Liquid开屏广告失败 " + code + " : " + message);
                }
                Log.e("UAD_LOG", "请求Liquid开屏广告失败 " + code + " : " + message);
            }

            @Override
            public void onTimeout() {
                if (listener != null) {
                    listener.onTimeout();
                }
                Log.e("UAD_LOG", "请求Liquid开屏广告超时 timeout = " + timeout);
            }
        }, timeout);
    }

    /**
     * Starts unionAdSlot.getAdCount() separate Liquid feed requests with the same LiquidAdSlot, so
     * the listener can get onLoad or onError once per request rather than once in total. A count
     * of zero or less sends no request and triggers no callback. With a listener, each request's
     * ads are delivered as one list; without one, they are appended to the caller's cache.
     */
    public static void fetchFeedAd(final UnionAdSlot unionAdSlot, final List<UnionFeedAd> cache, final UnionFeedAd.UnionFeedAdListener listener, final AdManager.PayloadListener payloadListener) {
        // A null slot is reported to the listener only; the PayloadListener is not consulted on
        // this path.
        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(-1, "请求Liquid信息流广告 unionAdSlot = null");
            }
            Log.e("UAD_LOG", "请求Liquid信息流广告 unionAdSlot = null");
            return;
        }
        LiquidAdSlot adSlot = new LiquidAdSlot.Builder()
                .setSlotId(unionAdSlot.getSlotId())
                .build();
        for (int i = 0; i < unionAdSlot.getAdCount(); i++) {
            AdTool.getAdTool().getAdxManager().loadFeedAd(adSlot, new LiquidFeedAd.FeedAdListener() {
                @Override
                public void onLoad(List<LiquidFeedAd> ads) {
                    // A null or empty result counts as a failure. With a PayloadListener, the
                    // fixed marker "__sdk__tt", a null uuid and the slot's extra info are handed
                    // on in place of an error.
                    if (ads == null || ads.size() == 0) {
                        if (payloadListener != null) {
                            payloadListener.onPayload("__sdk__tt", null, unionAdSlot.getExtraInfo());
                        } else {
                            if (listener != null) {
                                listener.onError(-1, "请求Liquid信息流广告无返回数据");
                            }
                        }
                        Log.e("UAD_LOG", "请求Liquid信息流广告无返回数据");
                        return;
                    }
                    List<UnionFeedAd> adList = new ArrayList<>();
                    for (int i = 0; i < ads.size(); i++) {
                        LiquidFeedAd ad = ads.get(i);
                        // Null entries are skipped and do not fail the batch.
                        if (ad == null) {
                            continue;
                        }
                        String payload = ad.getPayload();
                        String uuid = ad.getUuid();
                        // A non-empty payload marks a placeholder rather than a renderable ad. It
                        // goes to the PayloadListener with the ad's own uuid and extra info, and
                        // the return leaves this callback without reaching listener.onLoad.
                        if (!TextUtils.isEmpty(payload)) {
                            if (payloadListener != null) {
                                payloadListener.onPayload(payload, uuid, ad.getExtraInfo());
                            } else {
                                if (listener != null) {
                                    listener.onError(-1, "请求Liquid信息流广告返回占位符");
                                }
                            }
                            return;
                        }
                        // Express width, height and template are taken from the union slot, not
                        // from the Liquid ad.
                        AdInfo adInfo = new AdInfo(unionAdSlot.getSlotId(), "");
                        adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                        adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                        adInfo.setTemplate(unionAdSlot.getTemplate());
                        UnionFeedAdImpl impl = new UnionFeedAdImpl(ads.get(i), adInfo);
                        // With a listener, the wrapper is only collected here and delivered after
                        // the loop; the cache is filled only when no listener is given.
                        if (listener != null) {
                            adList.add(impl);
                        } else {
                            if (cache != null) {
                                cache.add(impl);
                            }
                        }
                    }
                    // If every entry was null, the listener still receives an empty list.
                    if (listener != null) {
                        listener.onLoad(adList);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    // With a PayloadListener, the Liquid code and message are not passed on, only
                    // the marker; the log below records them either way.
                    if (payloadListener != null) {
                        payloadListener.onPayload("__sdk__tt", null, unionAdSlot.getExtraInfo());
                    } else {
                        if (listener != null) {
                            listener.onError(code, message);
                        }
                    }
                    Log.e("UAD_LOG", "请求Liquid广告失败 " + code + " : " + message);
                }
            });
        }
    }

    /**
     * Follows the same flow as fetchFeedAd for draw video ads, with one Liquid request per
     * getAdCount(). The wrapper's AdInfo gets the express size but no template.
     */
    public static void fetchDrawVideoAd(final UnionAdSlot unionAdSlot, final List<UnionDrawVideoAd> cache, final UnionDrawVideoAd.UnionDrawVideoAdListener listener, final AdManager.PayloadListener payloadListener) {
        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(-1, "请求Liquid视频流广告 unionAdSlot = null");
            }
            Log.e("UAD_LOG", "请求Liquid视频流广告 unionAdSlot = null");
            return;
        }
        LiquidAdSlot adSlot = new LiquidAdSlot.Builder()
                .setSlotId(unionAdSlot.getSlotId())
                .build();
        for (int i = 0; i < unionAdSlot.getAdCount(); i++) {
            AdTool.getAdTool().getAdxManager().loadDrawVideoAd(adSlot, new LiquidDrawVideoAd.DrawVideoAdListener() {
                @Override
                public void onLoad(List<LiquidDrawVideoAd> ads) {
                    if (ads == null || ads.size() == 0) {
                        if (payloadListener != null) {
                            payloadListener.onPayload("__sdk__tt", null, unionAdSlot.getExtraInfo());
                        } else {
                            if (listener != null) {
                                listener.onError(-1, "请求Liquid视频流广告无返回数据");
                            }
                        }
                        Log.e("UAD_LOG", "请求Liquid视频流广告无返回数据");
                        return;
                    }
                    List<UnionDrawVideoAd> adList = new ArrayList<>();
                    for (int i = 0; i < ads.size(); i++) {
                        LiquidDrawVideoAd ad = ads.get(i);
                        if (ad == null) {
                            continue;
                        }
                        String payload = ad.getPayload();
                        String uuid = ad.getUuid();
                        // As in the feed path, a placeholder payload ends this callback before
                        // listener.onLoad.
                        if (!TextUtils.isEmpty(payload)) {
                            if (payloadListener != null) {
                                payloadListener.onPayload(payload, uuid, ad.getExtraInfo());
                            } else {
                                if (listener != null) {
                                    listener.onError(-1, "请求Liquid视频流广告返回占位符");
                                }
                            }
                            return;
                        }
                        AdInfo adInfo = new AdInfo(unionAdSlot.getSlotId(), "");
                        adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                        adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                        UnionDrawVideoAdImpl impl = new UnionDrawVideoAdImpl(ads.get(i), adInfo);
                        if (listener != null) {
                            adList.add(impl);
                        } else {
                            if (cache != null) {
                                cache.add(impl);
                            }
                        }
                    }
                    if (listener != null) {
                        listener.onLoad(adList);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    if (payloadListener != null) {
                        payloadListener.onPayload("__sdk__tt", null, unionAdSlot.getExtraInfo());
                    } else {
                        if (listener != null) {
                            listener.onError(code, message);
                        }
                    }
                    Log.e("UAD_LOG", "请求Liquid视频流广告失败 " + code + " : " + message);
                }
            });
        }
    }

    /**
     * Requests a single reward video ad and also passes the slot orientation to Liquid. A null ad,
     * a load error and a payload-bearing ad follow the same PayloadListener-first routing as the
     * list methods. Only an ad with an empty payload is wrapped and sent to listener.onLoad.
     */
    public static void fetchRewardAd(final UnionAdSlot unionAdSlot, final UnionRewardVideoAd.UnionRewardVideoAdListener listener, final AdManager.PayloadListener payloadListener) {
        if (unionAdSlot == null) {
            if (listener != null) {
                listener.onError(-1, "请求Liquid激励视频广告 unionAdSlot = null");
            }
            Log.e("UAD_LOG", "请求Liquid激励视频广告 unionAdSlot = null");
            return;
        }
        LiquidAdSlot adSlot = new LiquidAdSlot.Builder()
                .setSlotId(unionAdSlot.getSlotId())
                .setOrientation(unionAdSlot.getOrientation())
                .build();
        AdTool.getAdTool().getAdxManager().loadRewardVideoAd(adSlot, new LiquidRewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onLoad(LiquidRewardVideoAd ad) {
                if (ad == null) {
                    if (payloadListener != null) {
                        payloadListener.onPayload("__sdk__tt", null, unionAdSlot.getExtraInfo());
                    } else {
                        if (listener != null) {
                            listener.onError(-1, "请求Liquid激励视频广告无返回数据");
                        }
                    }
                    Log.e("UAD_LOG", "请求Liquid激励视频广告无返回数据");
                    return;
                }
                String payload = ad.getPayload();
                String uuid = ad.getUuid();
                // The test is inverted relative to the list paths: here the empty-payload branch
                // is the usable ad.
                if (TextUtils.isEmpty(payload)) {
                    AdInfo adInfo = new AdInfo(unionAdSlot.getSlotId(), "");
                    adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                    adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                    UnionRewardAdImpl impl = new UnionRewardAdImpl(ad, adInfo);
                    if (listener != null) {
                        listener.onLoad(impl);
                    }
                } else {
                    if (payloadListener != null) {
                        payloadListener.onPayload(payload, uuid, ad.getExtraInfo());
                    } else {
                        if (listener != null) {
                            listener.onError(-1, "请求Liquid激励视频广告返回占位符");
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                if (payloadListener != null) {
                    payloadListener.onPayload("__sdk__tt", null, unionAdSlot.getExtraInfo());
                } else {
                    if (listener != null) {
                        listener.onError(code, message);
                    }
                }
                Log.e("UAD_LOG", "请求Liquid激励视频广告失败 " + code + " : " + message);
            }
        });
    }
}
