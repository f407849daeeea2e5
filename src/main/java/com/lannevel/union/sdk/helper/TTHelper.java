/*
 * Turns this SDK's UnionAdSlot requests into openadsdk AdSlot requests and loads draw video, feed
 * (template or self-rendered), splash and reward video ads, wrapping each returned ad in an AdInfo
 * and a Union*Impl object. Each fetch reports the real slot to UnionAdTracker before loading, and
 * on success records fill and show for every ad before handing results to the listener, or to the
 * caller's list when the listener is null. Failures reach listener.onError and the "UAD_LOG" log;
 * the draw, feed and reward paths also report them through UnionAdTracker.error. A static map
 * links package names registered by registerInstallingApp to their AdInfo so installFinish can
 * report the install.
 */
package com.lannevel.union.sdk.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.lannevel.union.sdk.AdManager;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.factory.TTAdManagerHolder;
import com.lannevel.union.sdk.model.AdInfo;
import com.lannevel.union.sdk.model.UnionDrawVideoAdImpl;
import com.lannevel.union.sdk.model.UnionFeedAdImpl;
import com.lannevel.union.sdk.model.UnionRewardAdImpl;
import com.lannevel.union.sdk.model.UnionSplashAdImpl;
import com.lannevel.union.sdk.tracker.UnionAdTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * 今日头条帮助类
 */
public class TTHelper {

	/**
	 * Keyed by package name and created lazily on the first registration, so it is null until
	 * then; being a WeakHashMap, an entry can be dropped by the garbage collector once its key
	 * string is no longer referenced elsewhere.
	 */
	private static WeakHashMap<String, AdInfo> installedApks;

	/**
	 * 请求今日头条视频流广告
	 */
	public static void fetchDrawVideoAd(final UnionAdSlot unionAdSlot,
										final List<UnionDrawVideoAd> unionAdList,
										final UnionDrawVideoAd.UnionDrawVideoAdListener listener) {

		// A null slot is rejected before any tracking or loading, with code -1.
		if (unionAdSlot == null) {
			if (listener != null) {
				listener.onError(-1, "请求TT视频流广告 unionAdSlot = null");
			}
			Log.e("UAD_LOG", "请求TT视频流广告 unionAdSlot = null");
			return;
		}
		// The requested image and express sizes are fixed at 1080x1920 here, whatever sizes the
		// slot carries; only the unit id and ad count come from the slot.
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(unionAdSlot.getUnitId())
				.setSupportDeepLink(true)
				.setImageAcceptedSize(1080, 1920)
				.setExpressViewAcceptedSize(1080, 1920)
				.setAdCount(unionAdSlot.getAdCount())
				.build();
		//上报实际请求的广告位
		UnionAdTracker.realSlot(unionAdSlot, "tt");
		// Loading is asynchronous: this method returns at once, and the outcome arrives later
		// through one of the callbacks below.
		TTAdManagerHolder.get().createAdNative(AdUnionTool.getAdTool().getContext()).loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
				if (listener != null) {
					listener.onError(code, message);
				}
				// The SDK's code and message pass through unchanged to both the listener and the
				// tracker.
				UnionAdTracker.error(unionAdSlot.getSlotId(), code, message);
				Log.e("UAD_LOG", "请求TT视频流广告失败 " + code + " : " + message);
			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> adList) {
				// A null or empty result counts as an error with code -1, but unlike onError it is
				// not sent to UnionAdTracker.error.
				if (adList == null || adList.isEmpty()) {
					if (listener != null) {
						listener.onError(-1, "请求TT视频流广告无返回数据");
					}
					Log.e("UAD_LOG", "请求TT视频流广告无返回数据");
					return;
				}
				List<UnionDrawVideoAd> adResults = new ArrayList<>();
				for (int i = 0; i < adList.size(); i++) {
					// When the slot has a uuid, every ad in the batch shares it; otherwise a new
					// random UUID is made inside the loop, so a batch of three ads gets three
					// different ids.
					String uuid = unionAdSlot.getUuid();
					if (TextUtils.isEmpty(uuid)) {
						uuid = UUID.randomUUID().toString();
					}
					// This path passes 3 as the third parse argument, while the template feed path
					// passes 0.
					AdInfo adInfo = AdInfo.parse(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), 3, adList.get(i));
					adInfo.setUuid(uuid);
					adInfo.setExtraInfo(unionAdSlot.getExtraInfo());
					// The slot's own express sizes are stored as given, even if 0, and not the
					// 1080x1920 used for the request.
					adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
					adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
					UnionDrawVideoAd info = new UnionDrawVideoAdImpl(adList.get(i), adInfo);
					// With a listener, ads are gathered for a single onLoad; without one they are
					// appended to unionAdList; if both are null the ads are only tracked.
					if (listener != null) {
						adResults.add(info);
					} else {
						if (unionAdList != null) {
							unionAdList.add(info);
						}
					}
					// Fill and show are reported at load time for each ad, before the listener
					// receives the batch.
					UnionAdTracker.fill(adInfo);
					UnionAdTracker.show(adInfo);
				}
				if (listener != null) {
					listener.onLoad(adResults);
				}
			}
		});
	}

	/**
	 * 今日头条模板信息流
	 */
	private static void fetchExpressFeedAd(final UnionAdSlot unionAdSlot,
										   final List<UnionFeedAd> unionAdList,
										   final UnionFeedAd.UnionFeedAdListener listener) {
		// Assumes a non-null slot, which fetchFeedAd checks. A width of 0 is replaced by the
		// screen width in dp for the request only; the height is passed as is, even when 0.
		float expressVideoWidth = unionAdSlot.getExpressViewWidth();
		if (expressVideoWidth == 0) {
			expressVideoWidth = getScreenWidthDp(AdUnionTool.getAdTool().getContext());
		}
		//头条：feed广告宽高
		AdSlot nativeAdSlot = new AdSlot.Builder()
				.setCodeId(unionAdSlot.getUnitId())
				.setSupportDeepLink(true)
				.setAdCount(unionAdSlot.getAdCount())
				.setExpressViewAcceptedSize(expressVideoWidth, unionAdSlot.getExpressViewHeight())
				.setImageAcceptedSize(640, 320)
				.build();
		//上报实际请求的广告位
		UnionAdTracker.realSlot(unionAdSlot, "tt");
		TTAdManagerHolder.get().createAdNative(AdUnionTool.getAdTool().getContext()).loadNativeExpressAd(nativeAdSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
				if (listener != null) {
					listener.onError(code, message);
				}
				UnionAdTracker.error(unionAdSlot.getSlotId(), code, message);
				Log.e("UAD_LOG", "请求TT信息流模版广告失败 " + code + " : " + message);
			}

			/**
			 * 广告加载回调
			 */
			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				if (ads == null || ads.size() == 0) {
					if (listener != null) {
						listener.onError(-1, "请求TT信息流模版广告无返回数据");
					}
					Log.e("UAD_LOG", "请求TT信息流模版广告无返回数据");
					return;
				}
				List<UnionFeedAd> adResults = new ArrayList<>();
				for (int i = 0; i < ads.size(); i++) {
					String uuid = unionAdSlot.getUuid();
					if (TextUtils.isEmpty(uuid)) {
						uuid = UUID.randomUUID().toString();
					}
					// The AdInfo keeps the slot's original width, so a 0 width stays 0 here
					// although the request used the screen width.
					AdInfo adInfo = AdInfo.parse(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), 0, ads.get(i));
					adInfo.setUuid(uuid);
					adInfo.setExtraInfo(unionAdSlot.getExtraInfo());
					adInfo.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
					adInfo.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
					UnionFeedAd info = new UnionFeedAdImpl(ads.get(i), adInfo);
					if (listener != null) {
						adResults.add(info);
					} else {
						if (unionAdList != null) {
							unionAdList.add(info);
						}
					}

					UnionAdTracker.fill(adInfo);
					UnionAdTracker.show(adInfo);
				}
				if (listener != null) {
					listener.onLoad(adResults);
				}
			}
		});
	}

	/**
	 * 请求今日头条信息流广告
	 */
	public static void fetchFeedAd(final UnionAdSlot unionAdSlot,
								   final List<UnionFeedAd> unionAdList,
								   final UnionFeedAd.UnionFeedAdListener listener) {

		if (unionAdSlot == null) {
			if (listener != null) {
				listener.onError(-1, "请求TT信息流广告 unionAdSlot = null");
			}
			Log.e("UAD_LOG", "请求TT信息流广告 unionAdSlot = null");
			return;
		}
		//slotType 为 1 时自渲染，否则模板渲染
		if (unionAdSlot.getSlotType() == 1) {
			fetchNativeFeedAd(unionAdSlot, unionAdList, listener);
		} else {
			fetchExpressFeedAd(unionAdSlot, unionAdList, listener);
		}
	}

	/**
	 * 头条，自渲染
	 */
	private static void fetchNativeFeedAd(final UnionAdSlot unionAdSlot,
										  final List<UnionFeedAd> unionAdList,
										  final UnionFeedAd.UnionFeedAdListener listener) {
		//上报实际请求的广告位
		UnionAdTracker.realSlot(unionAdSlot, "tt");
		// Self-rendered requests set no express view size, only a 640x320 image size.
		AdSlot nativeAdSlot = new AdSlot.Builder()
				.setCodeId(unionAdSlot.getUnitId())
				.setSupportDeepLink(true)
				.setImageAcceptedSize(640, 320)
				.setAdCount(unionAdSlot.getAdCount())
				.build();
		TTAdManagerHolder.get().createAdNative(AdUnionTool.getAdTool().getContext()).loadFeedAd(nativeAdSlot, new TTAdNative.FeedAdListener() {
			@Override
			public void onError(int code, String message) {
				if (listener != null) {
					listener.onError(code, message);
				}
				UnionAdTracker.error(unionAdSlot.getSlotId(), code, message);
				Log.e("UAD_LOG", "请求TT信息流自渲染广告失败 " + code + " : " + message);
			}

			@Override
			public void onFeedAdLoad(List<TTFeedAd> ttFeedAds) {
				if (ttFeedAds == null || ttFeedAds.size() == 0) {
					if (listener != null) {
						listener.onError(-1, "请求TT信息流自渲染广告无返回数据");
					}
					Log.e("UAD_LOG", "请求TT信息流自渲染广告无返回数据");
					return;
				}
				List<UnionFeedAd> adResults = new ArrayList<>();
				for (int i = 0; i < ttFeedAds.size(); i++) {
					String uuid = unionAdSlot.getUuid();
					if (TextUtils.isEmpty(uuid)) {
						uuid = UUID.randomUUID().toString();
					}
					// This parse overload takes no type number, and no express sizes are stored on
					// the AdInfo.
					AdInfo adInfo = AdInfo.parse(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), ttFeedAds.get(i));
					adInfo.setUuid(uuid);
					adInfo.setExtraInfo(unionAdSlot.getExtraInfo());
					UnionFeedAd info = new UnionFeedAdImpl(ttFeedAds.get(i), adInfo);
					if (listener != null) {
						adResults.add(info);
					} else {
						if (unionAdList != null) {
							unionAdList.add(info);
						}
					}
					UnionAdTracker.fill(adInfo);
					UnionAdTracker.show(adInfo);
				}
				if (listener != null) {
					listener.onLoad(adResults);
				}
			}
		});
	}

	/**
	 * 请求今日头条开屏广告
	 */
	public static void fetchSplashAd(final UnionAdSlot unionAdSlot,
									 final UnionSplashAd.UnionSplashAdListener listener,
									 long timeout) {
		if (unionAdSlot == null) {
			if (listener != null) {
				listener.onError(-1, "请求TT开屏广告 unionAdSlot = null");
			}
			Log.e("UAD_LOG", "请求TT开屏广告 unionAdSlot = null");
			return;
		}
		//上报实际请求的广告位
		UnionAdTracker.realSlot(unionAdSlot, "tt");
		// No ad count is set for splash; the request carries only the unit id, deep link support
		// and a 1242x1863 image size.
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(unionAdSlot.getUnitId())
				.setSupportDeepLink(true)
				.setImageAcceptedSize(1242, 1863)
				.build();
		// The timeout is narrowed to int, so a value such as 3000 passes unchanged but one above
		// Integer.MAX_VALUE would wrap.
		TTAdManagerHolder.get().createAdNative(AdUnionTool.getAdTool().getContext()).loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

			@Override
			public void onError(int code, String message) {
				if (listener != null) {
					// The listener always gets code -1 here, with the SDK code folded into the
					// message; the error is not sent to UnionAdTracker.
					listener.onError(-1, "请求TT开屏广告失败 " + code + " : " + message);
				}
				Log.e("UAD_LOG", "请求TT开屏广告失败 " + code + " : " + message);
			}

			@Override
			public void onTimeout() {
				if (listener != null) {
					listener.onTimeout();
				}
				// Logs the timeout the caller requested; the timer itself is run by the SDK.
				Log.e("UAD_LOG", "请求TT开屏广告超时 timeout = " + timeout);
			}

			@Override
			public void onSplashAdLoad(TTSplashAd ttSplashAd) {
				if (ttSplashAd == null) {
					if (listener != null) {
						listener.onError(-1, "请求TT开屏广告无返回数据");
					}
					Log.e("UAD_LOG", "请求TT开屏广告无返回数据");
					return;
				}
				// Unlike the other paths, the splash AdInfo gets no uuid and no extra info from
				// the slot.
				AdInfo adInfo = AdInfo.parse(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), ttSplashAd);
				UnionSplashAd info = new UnionSplashAdImpl(ttSplashAd, adInfo);

				UnionAdTracker.fill(adInfo);
				UnionAdTracker.show(adInfo);
				if (listener != null) {
					listener.onLoad(info);
				}
			}
		}, (int) timeout);
	}


	/**
	 * 请求今日头条激励视频广告
	 */
	public static void fetchRewardAd(final UnionAdSlot unionAdSlot,
									 final UnionRewardVideoAd.UnionRewardVideoAdListener listener,
									 AdManager.PayloadListener payloadListener) {
		if (unionAdSlot == null) {
			if (listener != null) {
				listener.onError(-1, "请求TT激励视频广告 unionAdSlot = null");
			}
			Log.e("UAD_LOG", "请求TT激励视频广告 unionAdSlot = null");
			return;
		}
		// Reward requests always ask for one ad, with an empty reward name, zero amount and empty
		// user id; slot orientation 0 maps to 2 and any other value to 1.
		AdSlot nativeAdSlot = new AdSlot.Builder()
				.setCodeId(unionAdSlot.getUnitId())
				.setSupportDeepLink(true)
				.setAdCount(1)
				.setImageAcceptedSize(1080, 1920)
				.setRewardName("")
				.setRewardAmount(0)
				.setUserID("")
				.setOrientation(unionAdSlot.getOrientation() == 0 ? 2 : 1)
				.build();
		//上报实际请求的广告位
		UnionAdTracker.realSlot(unionAdSlot, "tt");
		//加载广告
		TTAdManagerHolder.get().createAdNative(AdUnionTool.getAdTool().getContext()).loadRewardVideoAd(nativeAdSlot, new TTAdNative.RewardVideoAdListener() {

			@Override
			public void onError(int code, String message) {
				if (listener != null) {
					listener.onError(code, message);
				}
				UnionAdTracker.error(unionAdSlot.getSlotId(), code, message);
				Log.e("UAD_LOG", "请求TT激励视频广告失败 " + code + " : " + message);
			}

			@Override
			public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
				if (ttRewardVideoAd == null) {
					if (listener != null) {
						listener.onError(-1, "请求TT激励视频广告无返回数据");
					}
					Log.e("UAD_LOG", "请求TT激励视频广告无返回数据");
					return;
				}
				// Only one ad arrives here, so at most one random UUID is made when the slot has
				// none.
				String uuid = unionAdSlot.getUuid();
				if (TextUtils.isEmpty(uuid)) {
					uuid = UUID.randomUUID().toString();
				}
				AdInfo adInfo = AdInfo.parse(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), ttRewardVideoAd);
				adInfo.setUuid(uuid);
				adInfo.setExtraInfo(unionAdSlot.getExtraInfo());
				UnionRewardVideoAd info = new UnionRewardAdImpl(ttRewardVideoAd, adInfo);

				UnionAdTracker.fill(adInfo);
				UnionAdTracker.show(adInfo);

				if (listener != null) {
					listener.onLoad(info);
				}
			}

			// The cache callback is ignored; the ad reaches the listener in onRewardVideoAdLoad,
			// which can come before caching completes.
			@Override
			public void onRewardVideoCached() {
			}

		});
	}

	/**
	 * 返回屏幕宽度（dp）
	 */
	private static float getScreenWidthDp(Context context) {
		// Without a context there are no display metrics, so 640 is returned.
		if (context == null) {
			return 640;
		}
		// A density of 0 or less is replaced by 1, keeping the division below from dividing by
		// zero.
		float density = context.getResources().getDisplayMetrics().density;
		float wap = 1;
		if (density > 0) {
			wap = density;
		}
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// For example 1080 px at density 2.75 gives 392.73 + 0.5 = 393.23; the 0.5 is added but,
		// since the result stays a float, nothing is rounded.
		float dp = (screenWidth / wap) + 0.5f;
		return dp;
	}

	/**
	 * 初始化SDK
	 */
	public static void initSdk(Context context, String appName, boolean isDebug) {
		// An empty appName skips initialization with no log and no error to the caller.
		if (TextUtils.isEmpty(appName)) {
			return;
		}
		// Any exception from init is caught and logged, so the caller cannot tell whether the SDK
		// started.
		try {
			TTAdManagerHolder.init(context, appName, isDebug);
		} catch (Exception e) {
			Log.e("UAD_LOG", "头条sdk初始化失败");
			e.printStackTrace();
		}
	}

	public static void registerInstallingApp(String packageName, AdInfo info) {
		// Calls with an empty package name or null info are ignored; registering the same package
		// again replaces the earlier AdInfo.
		if (!TextUtils.isEmpty(packageName) && info != null) {
			if (installedApks == null) {
				installedApks = new WeakHashMap<>();
			}
			installedApks.put(packageName, info);
		}
	}

	public static void installFinish(String packageName) {
		// With nothing registered there is nothing to report.
		if (TTHelper.installedApks == null || TTHelper.installedApks.size() == 0) {
			return;
		}
		// Removing the entry means one registration yields at most one install report; an unknown
		// package does nothing.
		AdInfo info = TTHelper.installedApks.remove(packageName);
		if (info != null) {
			//上报安装完成
			UnionAdTracker.installed(info);
		}
	}

}
