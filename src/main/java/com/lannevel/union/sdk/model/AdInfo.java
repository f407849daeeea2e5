/*
 * Builds a flat description of one loaded ad, taken from Baidu mobads, Bytedance openadsdk or
 * Tencent GDT SDK objects. Each static parse overload creates an instance with a new random UUID,
 * sets a source tag and a scene number, and then follows a chain of private fields by reflection.
 * That chain ends either at a JSONObject, which parseSSPInfo or parseGDTInfo reads, or at an
 * internal object, which parseTTInfo reads. These helpers fill the title, link, package, app name,
 * images, video and duration. The overload catches and logs any exception from that chain and
 * still returns the instance, with whatever fields were set before the failure. toString writes a
 * subset of the fields out as JSON.
 */
package com.lannevel.union.sdk.model;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mutable holder with no validation. Fields that are not found in the SDK data keep their defaults
 * (null, 0 or false), so callers must expect nulls.
 */
public class AdInfo {
    /**
     * The caller supplies this identifier together with unitId. The parse overloads store both and
     * never read them.
     */
    private long slotId;
    /**
     * One of "ssp", "tt" or "gdt" when built by parse, chosen by the overload and not by the ad
     * data.
     */
    private String source;
    private String appId;
    private String unitId;
    /**
     * parse sets 3 for every reward-video overload and for Baidu native, 0 for TT feed and GDT
     * native, and 2 for TT splash. The TT express overload takes the value from its caller.
     */
    private int scene;
    /**
     * TT overloads store the SDK interaction type here. parseGDTInfo stores real_adtype, and the
     * Baidu overloads leave it at 0.
     */
    private int type;
    /**
     * Only the two-argument constructor fills this, so an instance made with the no-argument
     * constructor has a null uuid until setUuid is called.
     */
    private String uuid;
    private String extraInfo;
    private String link;//点击跳转链接
    private String packageName;
    private String appName;
    private boolean isApp;
    private String title;
    /**
     * May hold several URLs joined with ";" when the source lists more than one image.
     */
    private String imageUrl;
    private String video;
    /**
     * The parsers multiply the SDK value by 1000 before storing it. A source value of 15 is stored
     * as 15000.0.
     */
    private double duration;//视频时长 毫秒
    /**
     * No parse overload writes mode, template, appId, extraInfo or the express view sizes. Only
     * their setters change them.
     */
    private int mode;
    private int template;


    private float expressViewWidth;
    private float expressViewHeight;

    /**
     * Leaves every field at its default, including a null uuid. It is kept for callers that fill
     * the object through setters.
     */
    public AdInfo() {
    }

    /**
     * Each call produces a distinct random UUID, so two parses of the same ad still get different
     * uuid values.
     */
    public AdInfo(long slotId, String unitId) {
        this.slotId = slotId;
        this.unitId = unitId;
        this.uuid = UUID.randomUUID().toString();
    }

    /**
     * Reads private field c of the reward ad, then field d declared on the superclass of that
     * value's class, then field y, and casts the result to JSONObject. getDeclaredField only sees
     * fields declared on that exact class, so the getSuperclass step is required. If the chain
     * throws, only source, scene, slotId, unitId and uuid are set.
     */
    public static AdInfo parse(long slotId, String unitId, RewardVideoAd rewardVideoAd) {
        AdInfo adInfo = new AdInfo(slotId, unitId);
        adInfo.setSource("ssp");
        adInfo.setScene(3);
        if (rewardVideoAd != null) {
            try {
                //反射获取当前广告对象
                Field mProd = rewardVideoAd.getClass().getDeclaredField("c");
                mProd.setAccessible(true);
                Object mProdObject = mProd.get(rewardVideoAd);
                //反射获取当前广告数据对象
                Field mApkData = mProdObject.getClass().getSuperclass().getDeclaredField("d");
                mApkData.setAccessible(true);
                Object mApkDataObject = mApkData.get(mProdObject);
                //反射获取当前广告数据
                Field mAdResponse = mApkDataObject.getClass().getDeclaredField("y");
                mAdResponse.setAccessible(true);
                JSONObject jsonObject = (JSONObject) mAdResponse.get(mApkDataObject);
                AdInfo.parseSSPInfo(jsonObject, adInfo);
            } catch (Exception e) {
                Log.e("UAD_LOG", "反射获取百度激励视频广告信息错误: ");
                e.printStackTrace();
            }
        }
        return adInfo;
    }

    /**
     * Reaches the JSONObject through fields a and then y. isDownloadApp is applied after the try,
     * so it overrides the isApp value that parseSSPInfo derived from apk_name. It also runs when
     * the reflection chain failed.
     */
    public static AdInfo parse(long slotId, String unitId, NativeResponse nativeResponse) {
        AdInfo adInfo = new AdInfo(slotId, unitId);
        adInfo.setSource("ssp");
        adInfo.setScene(3);

        if (nativeResponse != null) {
            try {
                //反射获取当前广告数据对象
                Field mApkData = nativeResponse.getClass().getDeclaredField("a");
                mApkData.setAccessible(true);
                Object mApkDataObject = mApkData.get(nativeResponse);
                //反射获取当前广告数据
                Field mAdResponse = mApkDataObject.getClass().getDeclaredField("y");
                mAdResponse.setAccessible(true);
                JSONObject jsonObject = (JSONObject) mAdResponse.get(mApkDataObject);
                AdInfo.parseSSPInfo(jsonObject, adInfo);
            } catch (Exception e) {
                Log.e("UAD_LOG", "反射获取百度信息流广告信息错误: ");
                e.printStackTrace();
            }
            adInfo.setApp(nativeResponse.isDownloadApp());
        }

        return adInfo;
    }

    /**
     * Type and isApp come from the public interaction type before any reflection runs, so they
     * survive a reflection failure. Field h is looked up on the superclass of the runtime class.
     */
    public static AdInfo parse(long slotId, String unitId, TTFeedAd ttFeedAd) {
        AdInfo adInfo = new AdInfo(slotId, unitId);
        adInfo.setSource("tt");
        adInfo.setScene(0);

        if (ttFeedAd != null) {
            adInfo.setType(ttFeedAd.getInteractionType());
            // Only interaction type 4 sets isApp. parseTTInfo never changes it afterwards.
            adInfo.setApp(ttFeedAd.getInteractionType() == 4);
            try {
                //反射获取当前广告数据对象
                Field mProd = ttFeedAd.getClass().getSuperclass().getDeclaredField("h");
                mProd.setAccessible(true);
                Object mProdObject = mProd.get(ttFeedAd);
                AdInfo.parseTTInfo(mProdObject, adInfo);
            } catch (Exception e) {
                Log.e("UAD_LOG", "反射获取头条自渲染信息流广告信息错误: ");
                e.printStackTrace();
            }
        }
        return adInfo;
    }

    /**
     * The class that declares field c depends on the runtime class of the ad. For class g it is
     * the class itself, for class j it is one superclass up, and for any other class it is two
     * superclasses up. If the hierarchy does not match, getDeclaredField throws and the catch
     * below logs it.
     */
    public static AdInfo parse(long slotId, String unitId, int scene, TTNativeExpressAd ttNativeExpressAd) {
        AdInfo adInfo = new AdInfo(slotId, unitId);
        adInfo.setSource("tt");
        adInfo.setScene(scene);

        if (ttNativeExpressAd != null) {
            adInfo.setType(ttNativeExpressAd.getInteractionType());
            adInfo.setApp(ttNativeExpressAd.getInteractionType() == 4);
            try {
                Field mProd;
                //反射获取当前广告数据对象
                if (ttNativeExpressAd.getClass().getName().equals("com.bytedance.sdk.openadsdk.core.nativeexpress.g")) {
                    mProd = ttNativeExpressAd.getClass().getDeclaredField("c");
                    mProd.setAccessible(true);
                } else if (ttNativeExpressAd.getClass().getName().equals("com.bytedance.sdk.openadsdk.core.nativeexpress.j")) {
                    mProd = ttNativeExpressAd.getClass().getSuperclass().getDeclaredField("c");
                    mProd.setAccessible(true);
                } else {
                    mProd = ttNativeExpressAd.getClass().getSuperclass().getSuperclass().getDeclaredField("c");
                    mProd.setAccessible(true);
                }
                Object mProdObject = mProd.get(ttNativeExpressAd);
                AdInfo.parseTTInfo(mProdObject, adInfo);
            } catch (Exception e) {
                Log.e("UAD_LOG", "反射获取头条模版广告信息错误: ");
                e.printStackTrace();
            }
        }
        return adInfo;
    }

    /**
     * Same pattern as the other TT overloads, but field b is read directly from the runtime class
     * of the reward ad.
     */
    public static AdInfo parse(long slotId, String unitId, TTRewardVideoAd ttRewardVideoAd) {
        AdInfo adInfo = new AdInfo(slotId, unitId);
        adInfo.setSource("tt");
        adInfo.setScene(3);

        if (ttRewardVideoAd != null) {
            adInfo.setType(ttRewardVideoAd.getInteractionType());
            adInfo.setApp(ttRewardVideoAd.getInteractionType() == 4);
            try {
                //反射获取当前广告数据对象
                Field mProd = ttRewardVideoAd.getClass().getDeclaredField("b");
                mProd.setAccessible(true);
                Object mProdObject = mProd.get(ttRewardVideoAd);
                AdInfo.parseTTInfo(mProdObject, adInfo);
            } catch (Exception e) {
                Log.e("UAD_LOG", "反射获取头条激励视频广告信息错误: ");
                e.printStackTrace();
            }
        }
        return adInfo;
    }

    /**
     * Splash ads read field d from their own runtime class and are stored with scene 2.
     */
    public static AdInfo parse(long slotId, String unitId, TTSplashAd ttSplashAd) {
        AdInfo adInfo = new AdInfo(slotId, unitId);
        adInfo.setSource("tt");
        adInfo.setScene(2);

        if (ttSplashAd != null) {
            adInfo.setType(ttSplashAd.getInteractionType());
            adInfo.setApp(ttSplashAd.getInteractionType() == 4);
            try {
                //反射获取当前广告数据对象
                Field mProd = ttSplashAd.getClass().getDeclaredField("d");
                mProd.setAccessible(true);
                Object mProdObject = mProd.get(ttSplashAd);
                AdInfo.parseTTInfo(mProdObject, adInfo);
            } catch (Exception e) {
                Log.e("UAD_LOG", "反射获取头条开屏广告信息错误: ");
                e.printStackTrace();
            }
        }
        return adInfo;
    }

    /**
     * Follows fields a, c and Q to reach the JSONObject. Type and isApp are left to parseGDTInfo,
     * so both stay at their defaults if reflection fails.
     */
    public static AdInfo parse(long slotId, String unitId, NativeUnifiedADData nativeUnifiedADData) {
        AdInfo adInfo = new AdInfo(slotId, unitId);
        adInfo.setSource("gdt");
        adInfo.setScene(0);

        if (nativeUnifiedADData != null) {
            try {
                //反射获取当前广告数据对象
                Field mProd = nativeUnifiedADData.getClass().getDeclaredField("a");
                mProd.setAccessible(true);
                Object mProdObject = mProd.get(nativeUnifiedADData);
                //反射获取当前广告数据对象
                Field mApkData = mProdObject.getClass().getDeclaredField("c");
                mApkData.setAccessible(true);
                Object mApkDataObject = mApkData.get(mProdObject);
                //反射获取当前广告数据
                Field mAdResponse = mApkDataObject.getClass().getDeclaredField("Q");
                mAdResponse.setAccessible(true);
                JSONObject jsonObject = (JSONObject) mAdResponse.get(mApkDataObject);
                AdInfo.parseGDTInfo(jsonObject, adInfo);
            } catch (Exception e) {
                Log.e("UAD_LOG", "反射获取广点通信息流广告信息错误: ");
                e.printStackTrace();
            }
        }
        return adInfo;
    }

    /**
     * Follows fields c, a and g to reach the JSONObject. Apart from the chain and the scene of 3,
     * it matches the native GDT overload.
     */
    public static AdInfo parse(long slotId, String unitId, RewardVideoAD rewardVideoAD) {
        AdInfo adInfo = new AdInfo(slotId, unitId);
        adInfo.setSource("gdt");
        adInfo.setScene(3);
        if (rewardVideoAD != null) {
            try {
                //反射获取当前广告数据对象
                Field mProd = rewardVideoAD.getClass().getDeclaredField("c");
                mProd.setAccessible(true);
                Object mProdObject = mProd.get(rewardVideoAD);
                //反射获取当前广告数据对象
                Field mApkData = mProdObject.getClass().getDeclaredField("a");
                mApkData.setAccessible(true);
                Object mApkDataObject = mApkData.get(mProdObject);
                //反射获取当前广告数据
                Field mAdResponse = mApkDataObject.getClass().getDeclaredField("g");
                mAdResponse.setAccessible(true);
                JSONObject jsonObject = (JSONObject) mAdResponse.get(mApkDataObject);
                AdInfo.parseGDTInfo(jsonObject, adInfo);
            } catch (Exception e) {
                Log.e("UAD_LOG", "反射获取广点通激励视频广告信息错误: ");
                e.printStackTrace();
            }
        }
        return adInfo;
    }

    /**
     * Does nothing for a null object. Every read uses an opt method with a default, so missing
     * keys produce empty strings or 0 and never throw. Package name, app name, link and isApp are
     * touched only when an ext object is present. Otherwise they keep their earlier values.
     */
    private static void parseGDTInfo(JSONObject jsonObject, AdInfo adInfo) {
        if (jsonObject != null) {
            JSONObject ext = jsonObject.optJSONObject("ext");
            adInfo.setTitle(jsonObject.optString("desc", ""));
            if (ext != null) {
                String pkg_name = ext.optString("pkg_name", "");
                adInfo.setPackageName(pkg_name);
                adInfo.setAppName(ext.optString("appname", ""));
                adInfo.setLink(ext.optString("pkgurl", ""));
                // An empty or missing pkg_name makes isApp false.
                adInfo.setApp(!TextUtils.isEmpty(pkg_name));
            }

            // The type read here also chooses the image source. A value of 3 joins img_list, and
            // any other value, including a missing key read as 0, uses img alone.
            int adtype = jsonObject.optInt("real_adtype", 0);
            adInfo.setType(adtype);

            StringBuilder sb = new StringBuilder();
            if (adtype == 3) {
                JSONArray imgList = jsonObject.optJSONArray("img_list");
                if (imgList != null && imgList.length() > 0) {
                    // Puts ";" between entries but not after the last one. The list ["a","b","c"]
                    // gives "a;b;c", and a single entry gives "a". An empty or missing list leaves
                    // an empty string.
                    for (int i = 0; i < imgList.length(); i++) {
                        sb.append(imgList.optString(i));
                        if (imgList.length() != 1 && i != imgList.length() - 1) {
                            sb.append(";");
                        }
                    }
                }
            } else {
                sb.append(jsonObject.optString("img", ""));
            }
            adInfo.setImageUrl(sb.toString());
            adInfo.setVideo(jsonObject.optString("video", ""));
            // A video_duration of 2.5 becomes 2500.0. A missing key gives 0.
            adInfo.setDuration(jsonObject.optDouble("video_duration", 0) * 1000);
        }
    }

    /**
     * Reads keys at the top level only. All values default to empty strings, and duration defaults
     * to 0.
     */
    private static void parseSSPInfo(JSONObject jsonObject, AdInfo adInfo) {
        if (jsonObject != null) {
            // The title always contains the colon. tit "Game" with desc "Play now" gives
            // "Game:Play now", and with both keys missing the title is ":".
            adInfo.setTitle(jsonObject.optString("tit", "") + ":" + jsonObject.optString("desc", ""));
            String pkg_name = jsonObject.optString("apk_name", "");
            adInfo.setPackageName(pkg_name);
            adInfo.setAppName(jsonObject.optString("appname", ""));
            adInfo.setLink(jsonObject.optString("curl", ""));
            // The Baidu native overload overrides this value after the call returns.
            adInfo.setApp(!TextUtils.isEmpty(pkg_name));
            adInfo.setImageUrl(jsonObject.optString("w_picurl", ""));
            adInfo.setVideo(jsonObject.optString("vurl", ""));
            adInfo.setDuration(jsonObject.optDouble("duration", 0) * 1000);
        }
    }

    /**
     * Lets reflection exceptions propagate, so any missing field stops parsing at that point.
     * Values set before the failure stay on adInfo, and the calling overload catches and logs the
     * exception. A null object leaves adInfo untouched.
     */
    private static void parseTTInfo(Object mProdObject, AdInfo adInfo) throws IllegalAccessException, NoSuchFieldException {
        if (mProdObject != null) {
            Field mAdLink = mProdObject.getClass().getDeclaredField("d");
            mAdLink.setAccessible(true);
            // This link is provisional. If the object read from field m is not null, its field a
            // replaces it below, so the order of these two reads decides which link wins.
            adInfo.setLink((String) mAdLink.get(mProdObject));

            Field mAdTitle = mProdObject.getClass().getDeclaredField("i");
            mAdTitle.setAccessible(true);
            adInfo.setTitle((String) mAdTitle.get(mProdObject));


            Field mAppInfo = mProdObject.getClass().getDeclaredField("m");
            mAppInfo.setAccessible(true);
            Object mAppObject = mAppInfo.get(mProdObject);
            if (mAppObject != null) {
                Field mAppName = mAppObject.getClass().getDeclaredField("c");
                mAppName.setAccessible(true);
                adInfo.setPackageName((String) mAppName.get(mAppObject));

                Field mAppTitle = mAppObject.getClass().getDeclaredField("b");
                mAppTitle.setAccessible(true);
                adInfo.setAppName((String) mAppTitle.get(mAppObject));

                Field mAppLink = mAppObject.getClass().getDeclaredField("a");
                mAppLink.setAccessible(true);
                adInfo.setLink((String) mAppLink.get(mAppObject));
            }


            Field mImageInfo = mProdObject.getClass().getDeclaredField("e");
            mImageInfo.setAccessible(true);
            // The raw ArrayList cast throws ClassCastException if field e holds another type, and
            // the caller catches it. When the list is null, imageUrl is not assigned and stays
            // null.
            ArrayList imgList = (ArrayList) mImageInfo.get(mProdObject);
            if (imgList != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < imgList.size(); i++) {
                    Object mImageObj = imgList.get(i);
                    // Field a is looked up on the runtime class of each element separately, so
                    // lists whose elements have different classes are still handled.
                    Field mImageStrField = mImageObj.getClass().getDeclaredField("a");
                    mImageStrField.setAccessible(true);
                    sb.append((String) mImageStrField.get(mImageObj));
                    // Uses the same joining as the GDT image list: two entries "x" and "y" become
                    // "x;y", and an empty list yields "".
                    if (imgList.size() != 1 && i != imgList.size() - 1) {
                        sb.append(";");
                    }
                }
                adInfo.setImageUrl(sb.toString());
            }

            Field mVideoInfo = mProdObject.getClass().getDeclaredField("v");
            mVideoInfo.setAccessible(true);
            Object mVideoObj = mVideoInfo.get(mProdObject);
            if (mVideoObj != null) {
                Field mVideoField = mVideoObj.getClass().getDeclaredField("g");
                mVideoField.setAccessible(true);
                adInfo.setVideo((String) mVideoField.get(mVideoObj));


                Field mVideoTimeField = mVideoObj.getClass().getDeclaredField("d");
                mVideoTimeField.setAccessible(true);
                // The value is cast to Double and unboxed before scaling. A null value therefore
                // throws NullPointerException, which the caller catches, after the video URL has
                // already been stored. A value of 30.0 becomes 30000.0.
                adInfo.setDuration((Double) mVideoTimeField.get(mVideoObj) * 1000);
            }
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public double getDuration() {
        return duration;
    }

    public float getExpressViewHeight() {
        return expressViewHeight;
    }

    public float getExpressViewWidth() {
        return expressViewWidth;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public int getMode() {
        return mode;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getScene() {
        return scene;
    }

    public long getSlotId() {
        return slotId;
    }

    public String getSource() {
        return source;
    }

    public int getTemplate() {
        return template;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVideo() {
        return video;
    }

    /**
     * Backs the isApp field. The parse overloads set it from interaction type 4, a non-empty
     * package name or isDownloadApp, depending on the SDK.
     */
    public boolean isApp() {
        return isApp;
    }

    public void setApp(boolean app) {
        isApp = app;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setExpressViewHeight(float expressViewHeight) {
        this.expressViewHeight = expressViewHeight;
    }

    public void setExpressViewWidth(float expressViewWidth) {
        this.expressViewWidth = expressViewWidth;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setSlotId(long slotId) {
        this.slotId = slotId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTemplate(int template) {
        this.template = template;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    /**
     * Produces a JSON string for logging or transport. Some keys differ from the field names:
     * imageUrl is written as "img" and duration as "videoDuration". Scene, type, mode, template
     * and the express view sizes are not written.
     */
    @Override
    public String toString() {
        // On Android, JSONObject.put with a null value removes the key, so fields that are null
        // are left out of the output and not written as null.
        JSONObject object = new JSONObject();
        try {
            object.put("slotId", slotId);
            object.put("source", source);
            object.put("appId", appId);
            object.put("unitId", unitId);
            object.put("uuid", uuid);
            object.put("extraInfo", extraInfo);
            object.put("title", title);
            object.put("link", link);
            object.put("packageName", packageName);
            object.put("appName", appName);
            object.put("isApp", isApp);
            object.put("img", imageUrl);
            object.put("video", video);
            object.put("videoDuration", duration);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object.toString();
    }
}
