/*
 * Connects the union ad layer to the Sigmob rewarded video SDK. initSdk starts the SDK once from
 * an "appId&appKey" string. fetchRewardAd stores the shared ad object and its request in static
 * fields, attaches a listener that sends SDK events to UnionAdTracker and to the returned ad's
 * interaction listener, and then starts loading. showRewardVideoAd plays the ad using those same
 * static fields. Because this state is static, each fetch replaces the request and listener of the
 * previous one.
 */
package com.lannevel.union.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lannevel.union.sdk.AdManager;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.model.AdInfo;
import com.lannevel.union.sdk.model.UnionRewardAdImpl;
import com.lannevel.union.sdk.tracker.UnionAdTracker;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;
import com.sigmob.windad.rewardedVideo.WindVideoAdRequest;

import java.util.UUID;

public class SigmobHelper {

	/**
	 * Set only after startWithOptions succeeds, so an input that returns early can be retried
	 * later.
	 */
	private static boolean sInit = false;
	/**
	 * Shared by every ad. It is set at play start and read at close to work out how long the ad
	 * was shown.
	 */
	private static long exposureTime = 0;
	private static WindRewardedVideoAd windRewardedVideoAd;
	/**
	 * Stays null until the first fetch. Because it is set together with windRewardedVideoAd, the
	 * null check in showRewardVideoAd also covers it.
	 */
	private static WindVideoAdRequest windVideoAdRequest;

	//初始化SDK
	public static void initSdk(Context context, String appKeys, boolean debug) {
		if (sInit || TextUtils.isEmpty(appKeys)) {
			return;
		}
		// For example, "id&key" gives ["id","key"]. "id&" gives ["id"], because Java's split drops
		// trailing empty strings, so it returns at the length check. "&key" passes that check and
		// is logged below.
		String[] keys = appKeys.split("&");
		if (null == keys || keys.length != 2) {
			return;
		}
		String appId = keys[0];
		String appKey = keys[1];
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
			Log.e("SigmobHelper", "SMB初始化失败,appKey不能为空");
			return;
		}
		WindAds ads = WindAds.sharedAds();
		ads.startWithOptions(context, new WindAdOptions(appId, appKey));
		sInit = true;
	}

	//获取激励视频
	public static void fetchRewardAd(final UnionAdSlot unionAdSlot, final UnionRewardVideoAd.UnionRewardVideoAdListener listener, final AdManager.PayloadListener payloadListener) {
		if (unionAdSlot == null) {
			if (listener != null) listener.onError(-1, "unionAdSlot is null ");
			return;
		}
		UnionAdTracker.realSlot(unionAdSlot, "smb");
		windRewardedVideoAd = WindRewardedVideoAd.sharedInstance();
		windVideoAdRequest = new WindVideoAdRequest(unionAdSlot.getUnitId(), null, true, null);
		// Created before loading so that the listener callbacks can read whatever interaction
		// listener the caller sets on it later.
		final UnionRewardVideoAd unionRewardAd = new UnionRewardAdImpl(null, "smb");

		windRewardedVideoAd.setWindRewardedVideoAdListener(new WindRewardedVideoAdListener() {

			// Stays null until the load succeeds. The play, click and close callbacks pass it to
			// the tracker as it stands.
			private AdInfo adInfo = null;

			@Override
			public void onVideoAdLoadSuccess(String s) {
				String uuid = unionAdSlot.getUuid();
				// A random id is used when the slot has no uuid.
				if (TextUtils.isEmpty(uuid)) uuid = UUID.randomUUID().toString();
				adInfo = new AdInfo(unionAdSlot.getSlotId(), unionAdSlot.getUnitId());
				adInfo.setSource("smb");
				adInfo.setUuid(uuid);
				adInfo.setExtraInfo(unionAdSlot.getExtraInfo());
				// Fill and show are both recorded at load time, before any playback happens.
				UnionAdTracker.fill(adInfo);
				UnionAdTracker.show(adInfo);
				if(listener!=null) listener.onLoad(unionRewardAd);
			}

			@Override
			public void onVideoAdPreLoadSuccess(String s) {
			}

			@Override
			public void onVideoAdPreLoadFail(String s) {
			}

			@Override
			public void onVideoAdLoadError(WindAdError error, String s) {
				UnionAdTracker.error(unionAdSlot.getSlotId(),error.getErrorCode(),error.getMessage());
				// Load failure goes to the payload listener for the tt fallback, or else to
				// listener.onError.
				if (payloadListener != null)
					payloadListener.onPayload("__sdk__tt", null, unionAdSlot.getExtraInfo());
				else if (listener != null)
					listener.onError(error.getErrorCode(), error.getMessage());
			}

			@Override
			public void onVideoAdPlayStart(String s) {
				exposureTime = System.currentTimeMillis();
				if(unionRewardAd.getAdInteractionListener()!=null) unionRewardAd.getAdInteractionListener().onAdShow();
				UnionAdTracker.impress(adInfo);
			}

			@Override
			public void onVideoAdPlayEnd(String s) {
				if(unionRewardAd.getAdInteractionListener()!=null) unionRewardAd.getAdInteractionListener().onVideoComplete();
				UnionAdTracker.complete(adInfo);
			}


			@Override
			public void onVideoAdClosed(WindRewardInfo windRewardInfo, String s) {
				// A reward is counted only when the SDK gives reward info and marks it complete.
				// Otherwise onRewardVerify gets false, with amount 0 and an empty name.
				boolean rewardVerified = windRewardInfo != null && windRewardInfo.isComplete();
				if (rewardVerified) {
					UnionAdTracker.reward(adInfo);
				}
				if(unionRewardAd.getAdInteractionListener()!=null) {
					unionRewardAd.getAdInteractionListener().onRewardVerify(rewardVerified,0,"");
					unionRewardAd.getAdInteractionListener().onAdClose();
				}
				UnionAdTracker.close(adInfo);
				// For example, if play starts at 1000 ms and the ad closes at 31000 ms, 30000 is
				// reported.
				UnionAdTracker.exposure(adInfo, System.currentTimeMillis() - exposureTime);
			}

			@Override
			public void onVideoAdClicked(String s) {
				if(unionRewardAd.getAdInteractionListener()!=null) unionRewardAd.getAdInteractionListener().onAdVideoBarClick();
				UnionAdTracker.click(adInfo);
			}

			@Override
			public void onVideoAdPlayError(WindAdError error, String s) {
				UnionAdTracker.error(unionAdSlot.getSlotId(),error.getErrorCode(),error.getMessage());
				if(unionRewardAd.getAdInteractionListener()!=null) unionRewardAd.getAdInteractionListener().onVideoError();
			}
		});
		//开始加载Rewarded广告
		windRewardedVideoAd.loadAd(windVideoAdRequest);
	}

	//展示激励视频
	public static void showRewardVideoAd(final Activity activity) {
		// The placement id is the slot's unit id set in fetchRewardAd. If the ad is not ready, the
		// call does nothing and no callback is made.
		if (windRewardedVideoAd != null && windRewardedVideoAd.isReady(windVideoAdRequest.getPlacementId())) {
			windRewardedVideoAd.show(activity, windVideoAdRequest);
		}
	}
}
