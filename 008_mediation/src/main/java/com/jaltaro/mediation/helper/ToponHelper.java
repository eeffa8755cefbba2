/*
 * Starts the TopOn (AnyThink) ad SDK at most once per process and holds the placement ids used for
 * testing. Every public initialize overload drops a null context and funnels into initTopOnSdk.
 * That method reads the configured "TopOn" app key, splits it into its two parts and passes them
 * to ATSDK.init. The shared AtomicBoolean is set only once a key has parsed, so a failed attempt
 * leaves the SDK free to be started by a later call. setTestingMode works separately and only
 * switches on the SDK's network debug logging.
 */
package com.jaltaro.mediation.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATSDK;
import com.ushareit.ads.innerapi.AdSourceInitializeHelper;
import com.ushareit.ads.logger.LoggerEx;

import java.util.concurrent.atomic.AtomicBoolean;

public class ToponHelper {

	/**
	 * Process-wide "already started" flag shared by every caller; it turns true just before
	 * ATSDK.init and is never reset.
	 */
	private static AtomicBoolean initialized = new AtomicBoolean(false);

	private ToponHelper() {
	}

	/**
	 * Activity, Application and Context overloads behave the same: null is ignored silently and
	 * anything else goes to initTopOnSdk.
	 */
	public static void initialize(Activity activity) {
		if (activity == null)
			return;
		initTopOnSdk(activity);
	}

	public static void initialize(Application application) {
		if (application == null)
			return;
		initTopOnSdk(application);
	}

	public static void initialize(Context context) {
		if (context == null)
			return;
		initTopOnSdk(context);
	}

	/**
	 * Safe to call repeatedly: after the first successful start every call returns at the first
	 * check.
	 */
	private static void initTopOnSdk(Context context) {
		// Fast path that skips the config lookup once the SDK has been started.
		if (initialized.get()) {
			return;
		}
		String appKey = AdSourceInitializeHelper.getAdSourceAppKey(context, "TopOn");
		String[] appKeyAndId = parseAppKeyAndId(appKey);
		// A missing or malformed key logs and returns without touching the flag, so the next
		// initialize call fetches the key again.
		if (appKeyAndId == null || appKeyAndId.length != 2) {
			LoggerEx.v("ToponHelper", "initializeTopOnAd return: fetch app key and id fail!");
			return;
		}

		// Two threads can both pass the first check; compareAndSet lets only one of them go on to
		// ATSDK.init.
		if (!initialized.compareAndSet(false, true)) {
			return;
		}

		// Part 0 goes in as the first SDK argument and part 1 as the second, in the order they
		// appeared around the "_".
		ATSDK.init(context, appKeyAndId[0], appKeyAndId[1]);
	}

	/**
	 * The context parameter is not read; the call works whether or not the SDK has been started.
	 */
	public static void setTestingMode(Context context) {
		LoggerEx.v("ToponHelper", "setTestingMode");
		ATSDK.setNetworkLogDebug(true);
	}

	// The configured value holds two parts joined by "_"
	private static String[] parseAppKeyAndId(String appKey) {
		// Null and "" both yield null.
		if (TextUtils.isEmpty(appKey)) {
			return null;
		}
		// For example "abc_123" gives {"abc","123"}, but "a_b_c" gives three parts and "abc" gives
		// one, and both are rejected. String.split drops trailing empty strings, so "abc_" gives
		// {"abc"} and is rejected too.
		String[] appKeyAndId = appKey.split("_");
		if (appKeyAndId.length != 2) {
			return null;
		}
		return appKeyAndId;
	}

	/**
	 * Test-only constants. In every placement id, the text between "ad:" and the "_" is the prefix
	 * a loader matches against: "topon" for native, "toponrwd" for rewarded video,
	 * "toponbanner-320x50" for banner and "toponitl" for interstitial.
	 */
	public interface TestInfo {

		String testAppId = "APP_ID_PLACEHOLDER_APP_KEY_PLACEHOLDER";

		/**
		 * Native placements, one per network plus an "_all" entry.
		 */
		String mPlacementId_native_all = "ad:topon_b5aa1fa2cae775";
		String mPlacementId_native_facebook = "ad:topon_b5aa1fa4165ea3";
		String mPlacementId_native_banner_facebook = "ad:topon_b5ee0cb54b17f8";
		String mPlacementId_native_admob = "ad:topon_b5aa1fa501d9f6";
		String mPlacementId_native_inmobi = "ad:topon_b5aa1fa5d10190";
		String mPlacementId_native_applovin = "ad:topon_b5aa1fa7956158";
		String mPlacementId_native_mintegral = "ad:topon_b5aa1fa85b86d5";
		String mPLacementId_native_automatic_rending_mintegral = "ad:topon_b5ee8aeb8f3458";
		String mPlacementId_native_mopub = "ad:topon_b5ab858fb0175f";
		String mPlacementId_native_appnext = "ad:topon_b5bc7f369610cd";
		String mPlacementId_native_nend = "ad:topon_b5cb95ead9e60a";
		String mPlacementId_native_googleAdManager = "ad:topon_b5f1ea92c46353";
		String mPlacementId_native_myoffer = "ad:topon_b5f33a12982b7f";
		String mPlacementId_native_huawei = "ad:topon_b5f35311178efe";

		/**
		 * Rewarded-video placements.
		 */
		String mPlacementId_rewardvideo_all = "ad:toponrwd_b5b449fb3d89d7";
		String mPlacementId_rewardvideo_facebook = "ad:toponrwd_b5b449eefcab50";
		String mPlacementId_rewardvideo_admob = "ad:toponrwd_b5b449f025ec7c";
		String mPlacementId_rewardvideo_inmobi = "ad:toponrwd_b5b449f0c6b84a";
		String mPlacementId_rewardvideo_applovin = "ad:toponrwd_b5b449f20155a7";
		String mPlacementId_rewardvideo_mintegral = "ad:toponrwd_b5b449f2f58cd7";
		String mPlacementId_rewardvideo_mopub = "ad:toponrwd_b5b449f4927359";
		String mPlacementId_rewardvideo_CHARTBOOST = "ad:toponrwd_b5b449f548e010";
		String mPlacementId_rewardvideo_TAPJOY = "ad:toponrwd_b5b449f66ceaf5";
		String mPlacementId_rewardvideo_IRONSOURCE = "ad:toponrwd_b5b449f75948c5";
		String mPlacementId_rewardvideo_UNITYAD = "ad:toponrwd_b5b449f809139c";
		String mPlacementId_rewardvideo_vungle = "ad:toponrwd_b5b449f97e0b5f";
		String mPlacementId_rewardvideo_adcolony = "ad:toponrwd_b5b449faa95391";
		String mPlacementId_rewardvideo_appnext = "ad:toponrwd_b5bc7f38df0a73";
		String mPlacementId_rewardvideo_nend = "ad:toponrwd_b5cb95efa0c793";
		String mPlacementId_rewardvideo_maio = "ad:toponrwd_b5cb961e495a18";
		String mPlacementId_rewardvideo_startapp = "ad:toponrwd_b5cff0d063ac32";
		String mPlacementId_rewardvideo_myoffer = "ad:toponrwd_b5db6c3764aea3";
		String mPlacementId_rewardvideo_ogury = "ad:toponrwd_b5dde267f73eb4";
		String mPlacementId_rewardvideo_fyber = "ad:toponrwd_b5e96f5e1ade5b";
		String mPlacementId_rewardvideo_googleAdManager = "ad:toponrwd_b5f1ea95c4594e";
		String mPlacementId_rewardvideo_huawei = "ad:toponrwd_b5f353142ed321";

		/**
		 * Banner placements, all of the 320x50 size.
		 */
		String mPlacementId_banner_all = "ad:toponbanner-320x50_b5baca4f74c3d8";
		String mPlacementId_banner_facebook = "ad:toponbanner-320x50_b5bbdc51a35e29";
		String mPlacementId_banner_admob = "ad:toponbanner-320x50_b5baca41a2536f";
		String mPlacementId_banner_inmobi = "ad:toponbanner-320x50_b5bbdc535a9d1a";
		String mPlacementId_banner_applovin = "ad:toponbanner-320x50_b5bbdc59f88520";
		String mPlacementId_banner_mintegral = "ad:toponbanner-320x50_b5dd388839bf5e";
		String mPlacementId_banner_mopub = "ad:toponbanner-320x50_b5bbdc5c857b2f";
		String mPlacementId_banner_appnext = "ad:toponbanner-320x50_b5bc7f3b034a2b";
		String mPlacementId_banner_nend = "ad:toponbanner-320x50_b5cb95ed13203c";
		String mPlacementId_banner_fyber = "ad:toponbanner-320x50_b5e96f5f2dc516";
		String mPlacementId_banner_startapp = "ad:toponbanner-320x50_b5ed47d37934a4";
		String mPlacementId_banner_vungle = "ad:toponbanner-320x50_b5ee8ae48f1578";
		String mPlacementId_banner_adcolony = "ad:toponbanner-320x50_b5ee8ae62b2f80";
		String mPlacementId_banner_chartboost = "ad:toponbanner-320x50_b5ee8ae6f9f5cf";
		String mPlacementId_banner_googleAdManager = "ad:toponbanner-320x50_b5f1ea93f1793b";
		String mPlacementId_banner_myoffer = "ad:toponbanner-320x50_b5f33a1409b96b";
		String mPlacementId_banner_huawei = "ad:toponbanner-320x50_b5f35312714b7f";

		/**
		 * Interstitial placements.
		 */
		String mPlacementId_interstitial_all = "ad:toponitl_b5baca53984692";
		String mPlacementId_interstitial_facebook = "ad:toponitl_b5bbdc69a21187";
		String mPlacementId_interstitial_admob = "ad:toponitl_b5baca54674522";
		String mPlacementId_interstitial_inmobi = "ad:toponitl_b5bbdc6b63458f";
		String mPlacementId_interstitial_applovin = "ad:toponitl_b5bbdc6fc65dd1";
		String mPlacementId_interstitial_mintegral = "ad:toponitl_b5bbdc725768fa";
		String mPlacementId_interstitial_video_mintegral = "ad:toponitl_b5bbdc855a1506";
		String mPlacementId_interstitial_mopub = "ad:toponitl_b5bbdc86dd8e3b";
		String mPlacementId_interstitial_CHARTBOOST = "ad:toponitl_b5bbdc8a68d901";
		String mPlacementId_interstitial_TAPJOY = "ad:toponitl_b5bbdc8b6e9829";
		String mPlacementId_interstitial_IRONSOURCE = "ad:toponitl_b5bbdc8e9ef916";
		String mPlacementId_interstitial_vungle = "ad:toponitl_b5bbdc9182f9f2";
		String mPlacementId_interstitial_adcolony = "ad:toponitl_b5bbdc92f49ce7";
		String mPlacementId_interstitial_appnext = "ad:toponitl_b5bc7f3ec5b952";
		String mPlacementId_interstitial_UNITYAD = "ad:toponitl_b5c21a303c25e0";
		String mPlacementId_interstitial_nend = "ad:toponitl_b5cb95eeb7e908";
		String mPlacementId_interstitia_maio = "ad:toponitl_b5cb961d9d3414";
		String mPlacementId_interstitia_startapp = "ad:toponitl_b5d5e641d9c30a";
		String mPlacementId_interstitial_myoffer = "ad:toponitl_b5db6c39aed9c5";
		String mPlacementId_interstitial_ogury = "ad:toponitl_b5dde269060938";
		String mPlacementId_interstitial_fyber = "ad:toponitl_b5e96f607235f6";
		String mPlacementId_interstitial_googleAdManager = "ad:toponitl_b5f1ea94f36790";
		String mPlacementId_interstitial_huawei = "ad:toponitl_b5f3531369a785";

	}

}
