/*
 * Single entry point for ad loading. One shared instance holds the user id, the last splash
 * timeout and a cached, parsed ad configuration. The configuration is parsed from SpHelper storage
 * on first use. setLocalConfig can overwrite the stored JSON in debug mode and clears the cache,
 * so the next getConfig parses it again. Slot queries delegate to the configuration and fall back
 * to fixed values when there is none. Each load call stamps the current user id on the slot before
 * handing it to AdxHelper.
 */
package com.lannevel.adx.sdk;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lannevel.adx.sdk.ad.AdxHelper;
import com.lannevel.adx.sdk.ad.web.X5WebViewActivity;
import com.lannevel.adx.sdk.base.AdConfig;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.base.SpHelper;
import com.lannevel.adx.sdk.tracker.LiquidAdTracker;
import com.lannevel.adx.sdk.tracker.report.core.BoxTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class AdxManager implements LiquidAdManager {

    /**
     * Null means not yet parsed or just reset. While storage stays empty, getConfig retries on
     * every call.
     */
    private AdConfig adConfig = null;
    private String currentUserId = "";
    /**
     * Set by the last loadSplashAd. Once non-zero, it overrides every slot's configured timeout in
     * getSlotTimeout.
     */
    private long splashAdRequestTimeout;

    /**
     * Initialization-on-demand holder: the JVM creates the instance when get() first touches
     * Holder, and class initialization makes this thread-safe.
     */
    static class Holder {
        private static AdxManager instance = new AdxManager();

        private Holder() {
        }
    }

    public static AdxManager get() {
        return Holder.instance;
    }

    private final AdConfig getConfig() {
        if (adConfig == null) {
            String configuration = SpHelper.getString("{}");
            // An empty or null string leaves adConfig null and logs an error, so the next call
            // reads storage again.
            if (!TextUtils.isEmpty(configuration)) {
                adConfig = AdConfig.instance(configuration);
            } else {
                Log.e("AdxManager", "获取配置: 线上配置为null");
            }
        }
        return adConfig;
    }

    @Override
    public String chooseAdSource(long slotId) {
        // Without a config, every slot falls back to the "tt" source.
        return getConfig() != null ? getConfig().chooseAdSource(slotId) : "tt";
    }

    @Override
    public final void complaint() {
        if (getConfig() == null) {
            Log.e("AdxManager", "服务端下发配置错误");
            return;
        }
        // Both the url and complainUrl extras carry the complain URL. The user id goes under the
        // key usedId.
        Intent intent = new Intent(AdTool.getAdTool().getContext(), X5WebViewActivity.class);
        intent.putExtra("url", getConfig().getComplainUrl());
        intent.putExtra("from", "complaint");
        if (getConfig() != null) {
            intent.putExtra("complainUrl", getConfig().getComplainUrl());
            intent.putExtra("usedId", getCurrentUserId());
        }
        intent.putExtra("schemeSupport", true);
        intent.putExtra("downloadTag", -1);
        intent.putExtra("packageName", GlobalConfig.getPackName(AdTool.getAdTool().getContext()));
        // This flag lets startActivity work from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AdTool.getAdTool().getContext().startActivity(intent);
    }

    @Override
    public String getAdUnitId(long slotId, String adSource) {
        return getConfig() != null ?
                getConfig().getAdUnitId(slotId, adSource) : "";
    }

    @Override
    public String getCurrentUserId() {
        return currentUserId;
    }

    @Override
    public int getFetchCount(long slotId) {
        // Fallbacks when there is no config: fetch count 1, slot position 0, and slot timeout 1000
        // in getSlotTimeout.
        return getConfig() != null ? getConfig().getAdFetchCount(slotId) : 1;
    }

    @Override
    public int getSlotPosition(long slotId) {
        return getConfig() != null ? getConfig().getSlotPosition(slotId) : 0;
    }

    @Override
    public long getSlotTimeout(long slotId) {
        // After loadSplashAd(slot, listener, 3000), this returns 3000 for any slot until a later
        // splash call passes 0.
        if (splashAdRequestTimeout != 0) return splashAdRequestTimeout;
        return getConfig() != null ? getConfig().getSlotTimeout(slotId) : 1000;
    }

    @Override
    public String getVersionName() {
        return "1.3.2";
    }

    @Override
    public void loadDrawVideoAd(LiquidAdSlot slot, LiquidDrawVideoAd.DrawVideoAdListener drawVideoAdListener) {
        if (slot != null) slot.setUserId(currentUserId);
        // A null slot or a null config is passed on to AdxHelper unchanged. The same holds for the
        // feed and reward loads.
        AdxHelper.loadDrawVideoAd(slot, getConfig(), drawVideoAdListener);
    }

    @Override
    public void loadFeedAd(LiquidAdSlot slot, LiquidFeedAd.FeedAdListener feedAdListener) {
        if (slot != null) slot.setUserId(currentUserId);
        AdxHelper.loadFeedAd(slot, getConfig(), feedAdListener);
    }

    @Override
    public void loadRewardVideoAd(LiquidAdSlot slot, LiquidRewardVideoAd.RewardVideoAdListener rewardVideoAdListener) {
        if (slot != null) slot.setUserId(currentUserId);
        AdxHelper.loadRewardVideoAd(slot, getConfig(), rewardVideoAdListener);
    }

    @Override
    public void loadSplashAd(LiquidAdSlot slot, LiquidSplashAd.SplashAdListener splashAdListener, long timeout) {
        if (slot != null) slot.setUserId(currentUserId);
        // Stored before the config check, so it changes getSlotTimeout even when this load reports
        // an error.
        splashAdRequestTimeout = timeout;
        // getConfig() parses the stored config on first use; with none stored the listener gets an
        // error. A null slot throws here.
        if (getConfig() != null) {
            // The slot's configured wait time is passed to AdxHelper separately from the timeout
            // stored above.
            long splashSlotWaitTimeout = getConfig().getSlotWaitTime(slot.getSlotId());
            AdxHelper.loadSplashAd(slot, getConfig(), splashAdListener, splashSlotWaitTimeout);
        } else if (splashAdListener != null) {
            splashAdListener.onError(-1, "服务端下发配置错误");
        }
    }

    @Override
    public void setCurrentUserId(String userId) {
        // The value is not checked. A null id is stored as is, and TextUtils.isEmpty in
        // setUserInfo treats it like an empty id.
        this.currentUserId = userId;
    }

    @Override
    public void setDevMode(boolean enable) {
        // This is a static flag, so it applies to every AdxHelper call.
        AdxHelper.isDev = enable;
    }

    @Override
    public final void setLocalConfig(String localJsonPath) {
        // Does nothing unless AdTool reports debug mode.
        if (!AdTool.getAdTool().isDebug()) return;
        if (!TextUtils.isEmpty(localJsonPath)) {
            // "reset" reloads the config through AdxHelper and drops the cache, so the next
            // getConfig parses whatever storage then holds.
            if ("reset".equalsIgnoreCase(localJsonPath)) {
                AdxHelper.loadAdConfig();
                adConfig = null;
                return;
            }
            File file = new File(localJsonPath);
            // A missing file is ignored without any log.
            if (file.exists()) {
                StringBuilder stringBuilder = new StringBuilder();
                try (FileInputStream is = new FileInputStream(file);
                     BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
                    String line;
                    // readLine drops line breaks, so all lines are joined into one string.
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    SpHelper.setString(stringBuilder.toString());
                    // The cache is cleared only after a successful read. On an IOException,
                    // storage and the cached config stay as they were.
                    adConfig = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void setUserInfo(String jsonString) {
        JSONObject userInfo = null;
        try {
            userInfo = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (userInfo == null) {
            Log.e("AdxManager", "用户信息不是json");
            return;
        }
        // optString returns an empty string when the key is absent, so an absent user_id takes the
        // else branch.
        String userIdFromJson = userInfo.optString("user_id");
        if (!TextUtils.isEmpty(userIdFromJson)) {
            Log.e("AdxManager", "当前json串里面有userId,存储当前值至adManager,当前值为:" + userIdFromJson);
            // A user_id in the JSON replaces the cached id, and the JSON is reported unchanged.
            currentUserId = userIdFromJson;
        } else {
            Log.e("AdxManager", "当前Json串里面没有userId");
            if (!TextUtils.isEmpty(currentUserId)) {
                Log.e("AdxManager", "currentUserId不为null,可以添加当前缓存的用户id,当前用户id值为:" + currentUserId);
                try {
                    // A missing id is filled from the cache. For example, {"name":"a"} with cached
                    // id 42 gains "user_id":"42".
                    userInfo.putOpt("user_id", currentUserId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The JSON is re-serialized even when no id was added.
            jsonString = userInfo.toString();
        }
        if (BoxTracker.getGlobalParams() != null) {
            // Global tracker params get currentUserId, which can still be empty when neither
            // source had an id.
            BoxTracker.getGlobalParams().put("user_id", currentUserId);
        }
        Log.e("AdxManager", "最终上报的json:" + jsonString);
        LiquidAdTracker.onUserAccountEvent(jsonString);
    }

}
