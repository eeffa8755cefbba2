/*
 * Loads AppLovin incentivized interstitials for the mediation layer and returns each one as a
 * reward ad. doStartLoad records a start time in the AdInfo, initializes AppLovin, applies the
 * GDPR consent flag and preloads. The load listener then either wraps the interstitial in an
 * AdWrapper with the configured expiry or turns the SDK error code into an AdException. A 204
 * failure marks the placement no-fill, after which isSupport and doStartLoad both answer 1001. The
 * reward wrapper shows its ad at most once and forwards impression, click, reward and hidden
 * events through the loader's notify methods.
 */
package com.jaltaro.mediation.loader;

import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.jaltaro.mediation.helper.AppLovinHelper;
import com.ushareit.ads.GdprHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.IRewardAdWrapper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.Map;

public class ApplovinRewardedVideoAdLoader extends AppLovinBaseAdLoader {

	public static final String PREFIX_APPLOVIN_REWARDEDVIDEO = "applovinrwd";

	/**
	 * Set only in doStartLoad; preloadAd and the wrapper's show read it, so a load must start
	 * before either runs.
	 */
	private Context appContext;

	/**
	 * Overwritten by every preload; the load listener and the reward wrapper each keep the
	 * instance they were created with, so an earlier load still wraps its own ad.
	 */
	private AppLovinIncentivizedInterstitial interstitial;

	/**
	 * Defaults to one hour (60 * 60 * 1000 = 3,600,000 ms); the constructor replaces it with
	 * getExpiredDuration, which is given the same one-hour fallback.
	 */
	private long expireDuration = 60 * 60 * 1000;

	public ApplovinRewardedVideoAdLoader(AdContext context) {
		super(context);
		sourceId = PREFIX_APPLOVIN_REWARDEDVIDEO;
		expireDuration = getExpiredDuration(PREFIX_APPLOVIN_REWARDEDVIDEO, 60 * 60 * 1000);
	}

	private void preloadAd(final AdInfo adInfo) {
		interstitial = AppLovinIncentivizedInterstitial.create(adInfo.mPlacementId, AppLovinSdk.getInstance(appContext));
		interstitial.preload(new AppLovinAdLoadListenerWrapper(adInfo, interstitial));
	}

	@Override
	public int isSupport(AdInfo adInfo) {
		// The checks run in a fixed order: a missing or foreign prefix gives 9003, then a recorded
		// no-fill gives 1001, then a forbidden feature gives 9001. The prefix test uses
		// startsWith, so any prefix beginning with "applovinrwd" passes.
		if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix) || !adInfo.mPrefix.startsWith(PREFIX_APPLOVIN_REWARDEDVIDEO)) {
			return 9003;
		}
		if (hasNoFillError(adInfo)) {
			return 1001;
		}
		if (FeaturesManager.isFeatureForbid(PREFIX_APPLOVIN_REWARDEDVIDEO)) {
			return 9001;
		}
		return super.isSupport(adInfo);
	}

	@Override
	public void doStartLoad(AdInfo adInfo) {
		appContext = mAdContext.getContext().getApplicationContext();
		// This is checked again here, so a placement marked no-fill fails with 1001 before any SDK
		// work is done.
		if (hasNoFillError(adInfo)) {
			notifyAdError(adInfo, new AdException(1001));
			return;
		}

		LoggerEx.d("AD.Loader.AppLRwd","doStartLoad() " + adInfo.mPlacementId);
		// Both listener callbacks read "st" to log how long the load took.
		adInfo.putExtra("st", System.currentTimeMillis());

		AppLovinHelper.initialize(appContext);

		// Consent is set on every load, before preloadAd sends the request.
		AppLovinPrivacySettings.setHasUserConsent(GdprHelper.getInstance().getEuAgree(), mAdContext.getContext());

		preloadAd(adInfo);
	}

	/**
	 * Adapts one loaded interstitial to IRewardAdWrapper; each instance can be shown only once.
	 */
	public class AppLovinRewardWrapper implements IRewardAdWrapper {

		private AppLovinIncentivizedInterstitial ad;
		private boolean shown;

		AppLovinRewardWrapper(AppLovinIncentivizedInterstitial ad) {
			this.ad = ad;
		}

		@Override
		public Object getTrackingAd() {
			return ad;
		}

		@Override
		public void show() {
			// After a show, or while the SDK reports the ad not ready, a call only logs a warning.
			if (!isValid()) {
				LoggerEx.w("AD.Loader.AppLRwd","#show isCalled but it's not valid");
				return;
			}

			ad.show(appContext, new AppLovinAdRewardListener() {
				@Override
				public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
					LoggerEx.d("AD.Loader.AppLRwd","RewardedAd userRewardVerified");
					// A verified reward is reported as extra event 4; the other reward outcomes
					// below are only logged.
					notifyAdExtraEvent(4, ad, null);
				}

				@Override
				public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
					LoggerEx.d("AD.Loader.AppLRwd","userOverQuota");
				}

				@Override
				public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
					LoggerEx.d("AD.Loader.AppLRwd","userRewardRejected");
				}

				@Override
				public void validationRequestFailed(AppLovinAd appLovinAd, int responseCode) {
					LoggerEx.d("AD.Loader.AppLRwd","validationRequestFailed");
				}

				@Override
				public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
					LoggerEx.d("AD.Loader.AppLRwd","userDeclinedToViewAd");
				}
			},
			new AppLovinAdVideoPlaybackListener() {
				@Override
				public void videoPlaybackBegan(AppLovinAd appLovinAd) {
					LoggerEx.d("AD.Loader.AppLRwd","Video Started");
				}

				@Override
				public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
					LoggerEx.d("AD.Loader.AppLRwd","Video Ended");
				}
			},
			new AppLovinAdDisplayListener() {
				@Override
				public void adDisplayed(AppLovinAd appLovinAd) {
					LoggerEx.d("AD.Loader.AppLRwd","Interstitial Displayed");
					notifyAdImpression(ad);
				}

				@Override
				public void adHidden(AppLovinAd appLovinAd) {
					LoggerEx.d("AD.Loader.AppLRwd","Interstitial Hidden");
					// Closing the ad is reported as extra event 3.
					notifyAdExtraEvent(3, ad, null);
				}
			},
			new AppLovinAdClickListener() {
				@Override
				public void adClicked(AppLovinAd appLovinAd) {
					notifyAdClicked(ad);
					LoggerEx.d("AD.Loader.AppLRwd","Interstitial Clicked");
				}
			});

			// This is set after ad.show returns, which makes isValid false, so a second show call
			// is refused.
			shown = true;
		}

		@Override
		public void destroy() {

		}

		@Override
		public boolean isValid() {
			// Valid only if it has not been shown, holds an ad, and the SDK says the ad is ready.
			return !shown && ad != null && ad.isAdReadyToDisplay();
		}

		@Override
		public String getPrefix() {
			return PREFIX_APPLOVIN_REWARDEDVIDEO;
		}
	}

	private class AppLovinAdLoadListenerWrapper implements AppLovinAdLoadListener {

		AdInfo adInfo;
		AppLovinIncentivizedInterstitial ad;

		AppLovinAdLoadListenerWrapper(AdInfo adInfo, AppLovinIncentivizedInterstitial ad) {
			this.adInfo = adInfo;
			this.ad = ad;
		}

		@Override
		public void adReceived(AppLovinAd appLovinAd) {
			long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0L);
			LoggerEx.d("AD.Loader.AppLRwd","RewardedAd onAdLoaded() " + adInfo.mPlacementId + ", duration: " + duration);
			ArrayList list = new ArrayList<>();
			// The list holds one element, wrapping the listener's own interstitial together with
			// the expiry read in the constructor.
			list.add(new AdWrapper(adInfo, expireDuration, new AppLovinRewardWrapper(ad), getAdKeyword(ad)));
			notifyAdLoaded(adInfo, list);
		}

		@Override
		public void failedToReceiveAd(int errorCode) {
			int code = 1;
			// SDK code 204 maps to the same 1001 that hasNoFillError reports and marks the placement
			// no-fill, and -103 maps to 1000; every other code becomes 1.
			if (errorCode == 204) {
				code = 1001;
				setHasNoFillError(adInfo);
			} else if (errorCode == -103) {
				code = 1000;
			}
			AdException exception = new AdException(code);
			// A missing "st" falls back to 0, which would make this duration the full current
			// epoch time.
			long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0L);
			LoggerEx.d("AD.Loader.AppLRwd","RewardedAd onError() " + adInfo.mPlacementId + " error: " + exception.getMessage() + ", duration: " + duration);
			notifyAdError(adInfo, exception);
		}
	}
}
