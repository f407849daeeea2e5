/*
 * Reports ad lifecycle events (fill, show, exposure, click, skip, reward, download, install and
 * more) to MultiProcessBoxTracker, each as an event name plus a map of string extras. Most event
 * methods build their map through initEventData from an AdInfo. error passes null, so it carries
 * only its own slot and error fields, and exposure adds the exposure time. The two slot methods
 * build a separate map from a UnionAdSlot, differ only in event name, and send nothing for a null
 * slot. Every method is static and keeps no state between calls.
 */
package com.lannevel.union.sdk.tracker;

import com.lannevel.adx.sdk.tracker.MultiProcessBoxTracker;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.model.AdInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报
 */
public class UnionAdTracker {

    public static void click(AdInfo adInfo) {
        MultiProcessBoxTracker.onEvent("ad_click", initEventData(adInfo));
    }

    public static void close(AdInfo adInfo) {
        MultiProcessBoxTracker.onEvent("ad_close", initEventData(adInfo));
    }

    public static void complete(AdInfo adInfo) {
        MultiProcessBoxTracker.onEvent("ad_complete", initEventData(adInfo));
    }

    public static void downloadStart(AdInfo adInfo) {
        MultiProcessBoxTracker.onEvent("ad_download_start", initEventData(adInfo));
    }

    /**
     * Reported as "ad_no_fill". With no AdInfo the base map starts empty, so slot_id here comes
     * only from the slotId argument.
     */
    public static void error(long slotId, int errorCode, String errorMessage) {
        Map<String, String> extras = initEventData(null);
        extras.put("slot_id", String.valueOf(slotId));
        extras.put("error_code", String.valueOf(errorCode));
        extras.put("error_message", errorMessage);
        MultiProcessBoxTracker.onEvent("ad_no_fill", extras);
    }

    /**
     * exposureTime goes in as its decimal string, e.g. 1500 becomes "1500", alongside the common
     * ad fields.
     */
    public static void exposure(AdInfo adInfo, long exposureTime) {
        Map<String, String> extras = initEventData(adInfo);
        extras.put("exposure_time", String.valueOf(exposureTime));
        MultiProcessBoxTracker.onEvent("ad_exposure", extras);
    }

    public static void fill(AdInfo adInfo) {
        MultiProcessBoxTracker.onEvent("ad_fill", initEventData(adInfo));
    }

    public static void impress(AdInfo adInfo) {
        MultiProcessBoxTracker.onEvent("ad_impress", initEventData(adInfo));
    }

    /**
     * A fresh HashMap on each call, so callers can add keys without touching other events; a null
     * adInfo yields an empty map. Numeric and boolean fields pass through String.valueOf, e.g.
     * isApp true becomes "true", while string fields are stored exactly as the AdInfo getters
     * return them.
     */
    private static Map<String, String> initEventData(AdInfo adInfo) {
        Map<String, String> extras = new HashMap<>();
        if (adInfo != null) {
            extras.put("slot_id", String.valueOf(adInfo.getSlotId()));
            extras.put("source", adInfo.getSource());

            extras.put("uuid", adInfo.getUuid());
            extras.put("unitId", adInfo.getUnitId());
            extras.put("scene", String.valueOf(adInfo.getScene()));
            extras.put("adx_info", adInfo.getExtraInfo());


            extras.put("download_pkg_name", adInfo.getPackageName());
            extras.put("download_app_name", adInfo.getAppName());

            extras.put("link", adInfo.getLink());
            extras.put("title", adInfo.getTitle());
            extras.put("is_app", String.valueOf(adInfo.isApp()));
            extras.put("video_duration", String.valueOf(adInfo.getDuration()));

            extras.put("img", adInfo.getImageUrl());
            extras.put("video", adInfo.getVideo());
            extras.put("type", String.valueOf(adInfo.getType()));
        }
        return extras;
    }

    public static void installStart(AdInfo adInfo) {
        MultiProcessBoxTracker.onEvent("ad_install_start", initEventData(adInfo));
    }

    public static void installed(AdInfo adInfo) {
        MultiProcessBoxTracker.onEvent("ad_installed", initEventData(adInfo));
    }

    /**
     * Same payload as slot but sent as "ad_real_slot"; source comes from the caller, not from the
     * slot.
     */
    public static void realSlot(UnionAdSlot adSlot, String source) {
        if (adSlot != null) {
            Map<String, String> extras = new HashMap<>();
            extras.put("slot_id", String.valueOf(adSlot.getSlotId()));
            extras.put("user_id", adSlot.getUserId());
            extras.put("app_info", adSlot.getExtraInfo());
            extras.put("ad_count", String.valueOf(adSlot.getAdCount()));
            extras.put("source", source);
            MultiProcessBoxTracker.onEvent("ad_real_slot", extras);
        }
    }

    public static void reward(AdInfo adInfo) {
        MultiProcessBoxTracker.onEvent("ad_reward", initEventData(adInfo));
    }

    public static void show(AdInfo adInfo) {
        MultiProcessBoxTracker.onEvent("ad_show", initEventData(adInfo));
    }

    public static void skip(AdInfo adInfo) {
        MultiProcessBoxTracker.onEvent("ad_skip", initEventData(adInfo));
    }

    /**
     * Reports a slot request as "ad_slot"; a null adSlot sends nothing.
     */
    public static void slot(UnionAdSlot adSlot, String source) {
        if (adSlot != null) {
            Map<String, String> extras = new HashMap<>();
            extras.put("slot_id", String.valueOf(adSlot.getSlotId()));
            extras.put("user_id", adSlot.getUserId());
            extras.put("app_info", adSlot.getExtraInfo());
            extras.put("ad_count", String.valueOf(adSlot.getAdCount()));
            extras.put("source", source);
            MultiProcessBoxTracker.onEvent("ad_slot", extras);
        }
    }

    public static void timeover(AdInfo adInfo) {
        MultiProcessBoxTracker.onEvent("ad_timeover", initEventData(adInfo));
    }

}
