/*
 * Routes splash, draw-video, reward-video and feed ad requests to helper backends. Unless the slot
 * is marked Liquid-only, the ADX manager's chooseAdSource picks the source for each request. Each
 * path first rejects a null slot, then records the chosen source with UnionAdTracker, fills the
 * slot's app or unit id for that source, and calls the matching helper. On several non-"tt"
 * branches the helper also gets a PayloadListener; when it fires, prepareBackup rewrites the slot
 * for "tt" and TTHelper is asked as a fallback. Draw-video and feed ads are kept in static
 * per-slot-id queues that the synchronous load methods drain and top up.
 */
package com.lannevel.union.sdk;

import android.util.Log;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.helper.GDTHelper;
import com.lannevel.union.sdk.helper.LiquidHelper;
import com.lannevel.union.sdk.helper.SSPHelper;
import com.lannevel.union.sdk.helper.SigmobHelper;
import com.lannevel.union.sdk.helper.TTHelper;
import com.lannevel.union.sdk.helper.YomobHelper;
import com.lannevel.union.sdk.tracker.UnionAdTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdManager implements UnionAdManager {
    /**
     * Queues keyed by slot id and shared by every caller of the singleton; the map is concurrent,
     * but each value is a plain ArrayList handed to the helpers as their cache argument.
     */
    private static Map<Long, List<UnionFeedAd>> cacheFeedAd = new ConcurrentHashMap<>();
    private static Map<Long, List<UnionDrawVideoAd>> cacheDrawVideoAd = new ConcurrentHashMap<>();

    /**
     * Holder idiom: Holder is initialised on first access, so the instance is built lazily, and
     * the JVM's class-initialisation rules make that thread-safe.
     */
    public static AdManager get() {
        return Holder.instance;
    }

    /**
     * A null source also lands in the final else, because "adx".equalsIgnoreCase(null) is false,
     * so the slot is sent to TTHelper with the "tt" unit id; Liquid-only slots skip both source
     * choice and tracking.
     */
    @Override
    public void loadSplashAd(final UnionAdSlot adSlot, final UnionSplashAd.UnionSplashAdListener listener, final long timeout) {
        if (adSlot == null) {
            Log.e("UAD_LOG", "开屏广告请求配置为空");
            if (null != listener) {
                listener.onError(-1, "开屏广告请求配置为空");
            }
            return;
        }

        if (adSlot.isUseLiquidOnly()) {
            LiquidHelper.fetchSplashAd(adSlot, listener, timeout);
        } else {
            String source = AdTool.getAdTool().getAdxManager().chooseAdSource(adSlot.getSlotId());

            // Tracking uses the raw chosen source, even when it falls through to the "tt" branch.
            UnionAdTracker.slot(adSlot, source);

            if ("adx".equalsIgnoreCase(source)) {
                LiquidHelper.fetchSplashAd(adSlot, listener, timeout);
            } else if ("gdt".equalsIgnoreCase(source)) {
                adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "gdt"));
                GDTHelper.fetchSplashAd(adSlot, listener, timeout);
            } else {
                adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "tt"));
                TTHelper.fetchSplashAd(adSlot, listener, timeout);
            }
        }
    }

    /**
     * Hands out queued ads through onLoad, then refills; e.g. queue 5, adCount 3: fetchCount 3,
     * onLoad gets 3, 2 remain, 2 < 3 so a fetch starts; queue 0: no onLoad, a fetch starts, then
     * onError unless the queue filled meanwhile.
     */
    @Override
    public void loadDrawVideoAd(final UnionAdSlot adSlot, final UnionDrawVideoAd.UnionDrawVideoAdListener listener) {
        if (adSlot == null) {
            Log.e("UAD_LOG", "视频流广告请求配置为空 ");
            if (null != listener) {
                listener.onError(-1, "视频流广告请求配置为空 ");
            }
            return;
        }

        List<UnionDrawVideoAd> cache = new ArrayList<>();

        // Guarantees a queue exists for this slot, so the lookup below finds one on the first
        // call.
        if (!cacheDrawVideoAd.containsKey(adSlot.getSlotId())) {
            cacheDrawVideoAd.put(adSlot.getSlotId(), new ArrayList<UnionDrawVideoAd>());
        }

        if (cacheDrawVideoAd.containsKey(adSlot.getSlotId())) {
            cache = cacheDrawVideoAd.get(adSlot.getSlotId());
            List<UnionDrawVideoAd> draw = new ArrayList<>();

            if (cache != null && cache.size() > 0 && listener != null) {
                // Takes min(queue size, adCount); with adCount 0 onLoad gets an empty list, no
                // fetch runs since 0 < 0 is false, and no error follows while the queue is
                // non-empty.
                int fetchCount = cache.size() > adSlot.getAdCount() ? adSlot.getAdCount() : cache.size();

                for (int i = 0; i < fetchCount; i++) {
                    // Removing index 0 each time serves the oldest queued ads first.
                    draw.add(cache.remove(0));
                }
                listener.onLoad(draw);
            }

            // The list passed is the same object stored in the map, so whatever the helper puts
            // into it lands in the shared queue.
            if (cache.size() < adSlot.getAdCount()) {
                fetchDrawVideoAd(adSlot, cache, listener);
            }

            // Only when nothing was handed out above: a queue drained exactly by onLoad is no error.
            if (cache.size() == 0 && draw.isEmpty() && listener != null) {
                listener.onError(-1, "当前小视频广告缓存队列为空");
            }
        } else {
            if (listener != null) {
                listener.onError(-1, "视频流广告请求配置为空 ");
            }
        }
    }

    @Override
    public void loadDrawVideoAdAsync(final UnionAdSlot adSlot, UnionDrawVideoAd.UnionDrawVideoAdListener listener) {
        // Passes no queue, so the helper has nothing to fill and results can only reach the caller
        // through the listener.
        fetchDrawVideoAd(adSlot, null, listener);
    }

    private void fetchDrawVideoAd(final UnionAdSlot adSlot, List<UnionDrawVideoAd> cache, UnionDrawVideoAd.UnionDrawVideoAdListener listener) {
        if (adSlot == null) {
            Log.e("UAD_LOG", "视频流广告请求配置为空");
            if (null != listener) {
                listener.onError(-1, "视频流广告请求配置为空");
            }
            return;
        }

        // Liquid-only passes a null PayloadListener, so no "tt" fallback is wired for it.
        if (adSlot.isUseLiquidOnly()) {
            LiquidHelper.fetchDrawVideoAd(adSlot, cache, listener, null);
        } else {
            // Only "adx" is treated specially here; every other source goes straight to TTHelper.
            String source = AdTool.getAdTool().getAdxManager().chooseAdSource(adSlot.getSlotId());

            UnionAdTracker.slot(adSlot, source);

            if ("adx".equalsIgnoreCase(source)) {
                LiquidHelper.fetchDrawVideoAd(adSlot, cache, listener, new PayloadListener() {
                    @Override
                    public void onPayload(String scene, String payload, String extraInfo) {
                        // The slot is rewritten before the TTHelper call, so that call sees the
                        // "tt" unit id, the payload as uuid and an ad count of 1.
                        prepareBackup(adSlot, scene, payload, extraInfo);

                        TTHelper.fetchDrawVideoAd(adSlot, cache, listener);
                    }
                });
            } else {
                adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "tt"));
                TTHelper.fetchDrawVideoAd(adSlot, cache, listener);
            }
        }
    }

    /**
     * Each of "adx", "gdt", "ssp", "smb" and "ymb" gets a fallback to TTHelper; the final "tt"
     * branch passes null, so that path has no further fallback.
     */
    @Override
    public void loadRewardVideoAd(final UnionAdSlot adSlot, final UnionRewardVideoAd.UnionRewardVideoAdListener listener) {
        if (adSlot == null) {
            Log.e("UAD_LOG", "激励视频广告请求配置为空 ");
            if (null != listener) {
                listener.onError(-1, "激励视频广告请求配置为空");
            }
            return;
        }

        if (adSlot.isUseLiquidOnly()) {
            LiquidHelper.fetchRewardAd(adSlot, listener, null);
        } else {
            String source = AdTool.getAdTool().getAdxManager().chooseAdSource(adSlot.getSlotId());

            UnionAdTracker.slot(adSlot, source);

            if ("adx".equalsIgnoreCase(source)) {
                LiquidHelper.fetchRewardAd(adSlot, listener, new PayloadListener() {
                    @Override
                    public void onPayload(String scene, String payload, String extraInfo) {
                        prepareBackup(adSlot, scene, payload, extraInfo);

                        TTHelper.fetchRewardAd(adSlot, listener, null);
                    }
                });
            } else if ("gdt".equalsIgnoreCase(source)) {
                // "gdt" and "smb" need an app id from AdUnionTool as well as a unit id; "ssp" and
                // "ymb" set only the unit id.
                adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "gdt"));
                GDTHelper.fetchRewardAd(adSlot, listener, new PayloadListener() {
                    @Override
                    public void onPayload(String scene, String payload, String extraInfo) {

                        prepareBackup(adSlot, scene, payload, extraInfo);

                        TTHelper.fetchRewardAd(adSlot, listener, null);
                    }
                });
            } else if ("ssp".equalsIgnoreCase(source)) {
                adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ssp"));
                SSPHelper.fetchRewardVideoAd(adSlot, listener, new PayloadListener() {
                    @Override
                    public void onPayload(String scene, String payload, String extraInfo) {

                        prepareBackup(adSlot, scene, payload, extraInfo);

                        TTHelper.fetchRewardAd(adSlot, listener, null);
                    }
                });
            } else if ("smb".equalsIgnoreCase(source)) {
                adSlot.setAppId(AdUnionTool.getAdTool().getAppId("smb"));
                adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "smb"));
                SigmobHelper.fetchRewardAd(adSlot, listener, new PayloadListener() {
                    @Override
                    public void onPayload(String scene, String payload, String extraInfo) {

                        prepareBackup(adSlot, scene, payload, extraInfo);

                        TTHelper.fetchRewardAd(adSlot, listener, null);
                    }
                });
            } else if ("ymb".equalsIgnoreCase(source)) {
                adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ymb"));
                YomobHelper.fetchRewardAd(adSlot, listener, new PayloadListener() {
                    @Override
                    public void onPayload(String scene, String payload, String extraInfo) {

                        prepareBackup(adSlot, scene, payload, extraInfo);

                        TTHelper.fetchRewardAd(adSlot, listener, null);
                    }
                });
            } else {
                adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "tt"));
                TTHelper.fetchRewardAd(adSlot, listener, null);
            }
        }
    }

    /**
     * Returns at most one queued ad synchronously, or null if the queue is empty; e.g. the first
     * call creates an empty queue, returns null and starts a fetch.
     */
    @Override
    public UnionFeedAd loadFeedAd(UnionAdSlot adSlot) {
        if (adSlot == null) {
            Log.e("UAD_LOG", "信息流广告请求配置为空 ");
            return null;
        }
        UnionFeedAd unionFeedAd = null;

        if (!cacheFeedAd.containsKey(adSlot.getSlotId())) {
            cacheFeedAd.put(adSlot.getSlotId(), new ArrayList<UnionFeedAd>());
        }

        if (cacheFeedAd.containsKey(adSlot.getSlotId())) {
            List<UnionFeedAd> cache = cacheFeedAd.get(adSlot.getSlotId());
            if (cache != null && cache.size() > 0) {
                unionFeedAd = cache.remove(0);
            }

            // Keeps at least two ads ahead: with 2 queued, one is returned, 1 < 2 triggers a
            // fetch; with 3 queued, 2 remain and no fetch runs.
            if (cache.size() < 2) {
                // The null listener means fetched ads reach callers only through the queue, on a
                // later call.
                fetchFeedAd(adSlot, cache, null);
            }
        }

        return unionFeedAd;
    }

    @Override
    public void loadFeedAdAsync(UnionAdSlot adSlot, UnionFeedAd.UnionFeedAdListener listener) {
        fetchFeedAd(adSlot, null, listener);
    }

    private void fetchFeedAd(final UnionAdSlot adSlot, List<UnionFeedAd> cache, UnionFeedAd.UnionFeedAdListener listener) {
        if (adSlot == null) {
            Log.e("UAD_LOG", "信息流广告请求配置为空 ");
            if (null != listener) {
                listener.onError(-1, "信息流广告请求配置为空");
            }
            return;
        }

        if (adSlot.isUseLiquidOnly()) {
            LiquidHelper.fetchFeedAd(adSlot, cache, listener, null);
        } else {
            String source = AdTool.getAdTool().getAdxManager().chooseAdSource(adSlot.getSlotId());

            UnionAdTracker.slot(adSlot, source);

            if ("adx".equalsIgnoreCase(source)) {
                // An ad count of 0 on the "adx" path is replaced by the slot's fetch count from
                // the ADX manager; this changes the caller's slot, so later requests with it keep
                // that count.
                if (adSlot.getAdCount() == 0) {
                    adSlot.setAdCount(AdTool.getAdTool().getAdxManager().getFetchCount(adSlot.getSlotId()));
                }

                LiquidHelper.fetchFeedAd(adSlot, cache, listener, new PayloadListener() {
                    @Override
                    public void onPayload(String scene, String payload, String extraInfo) {

                        prepareBackup(adSlot, scene, payload, extraInfo);

                        TTHelper.fetchFeedAd(adSlot, cache, listener);
                    }
                });
            } else if ("gdt".equalsIgnoreCase(source)) {
                adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "gdt"));
                GDTHelper.fetchFeedAd(adSlot, cache, listener, new PayloadListener() {
                    @Override
                    public void onPayload(String scene, String payload, String extraInfo) {

                        prepareBackup(adSlot, scene, payload, extraInfo);

                        TTHelper.fetchFeedAd(adSlot, cache, listener);
                    }
                });
            } else if ("ssp".equalsIgnoreCase(source)) {
                adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "ssp"));
                SSPHelper.fetchFeedAd(adSlot, cache, listener, new PayloadListener() {
                    @Override
                    public void onPayload(String scene, String payload, String extraInfo) {

                        prepareBackup(adSlot, scene, payload, extraInfo);

                        TTHelper.fetchFeedAd(adSlot, cache, listener);
                    }
                });
            } else {
                adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "tt"));
                TTHelper.fetchFeedAd(adSlot, cache, listener);
            }
        }
    }

    /**
     * Mutates the shared slot object in place: the "tt" unit id, "tt" as the backup marker, the
     * payload as uuid, the extra info, and an ad count forced to 1 whatever it was before.
     */
    private void prepareBackup(final UnionAdSlot adSlot, String scene, String payload, String extraInfo) {
        adSlot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(adSlot.getSlotId(), "tt"));
        adSlot.setBackup("tt");
        adSlot.setUuid(payload);
        adSlot.setExtraInfo(extraInfo);
        adSlot.setAdCount(1);
    }

    /**
     * Holds the singleton so it is created only when get() first reads it.
     */
    static class Holder {
        private static AdManager instance = new AdManager();

        private Holder() {}
    }

    /**
     * Callback a helper invokes with a mode, uuid and extra info; every implementation in this
     * class calls prepareBackup and then the matching TTHelper fetch.
     */
    public interface PayloadListener {
        void onPayload(String mode, String uuid, String extraInfo);
    }
}
