/*
 * Loads TopOn native ads for placements whose prefix is exactly "topon". isSupport rules out
 * unsupported requests. doStartLoad starts the SDK, stamps a start time and asks ATNative for one
 * ad. The inner listener turns the SDK callbacks into the base loader's loaded, error, impression
 * and click notifications.
 */
package com.jaltaro.mediation.loader;

import android.os.Build;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.jaltaro.mediation.helper.ToponHelper;
import com.ushareit.ads.ContextUtils;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.BaseAdLoader;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;

public class ToponAdLoader extends BaseAdLoader {
	public static final String PREFIX_TOPON = "topon";
	/**
	 * One hour: 3600 * 1000 = 3,600,000 ms, fitting in int arithmetic before widening to long.
	 */
	public static final long EXPIRED_DURATION = 3600 * 1000;

	private long expiredDuration = EXPIRED_DURATION;

	public ToponAdLoader(AdContext adContext) {
		super(adContext);
		// EXPIRED_DURATION is passed as the fallback when the "topon" key yields no other value.
		expiredDuration = getExpiredDuration("topon", EXPIRED_DURATION);
		mMaxBackloadCountHour = 40;
		mMaxBackloadCountDay = 300;
		sourceId = "topon";
	}

	/**
	 * Checks run in order and the first match wins: 9003 prefix not exactly "topon", so
	 * "toponbanner-320x50" fails here, then 9002 below API 15, then 9001 feature forbidden, then
	 * 1001 earlier no-fill, and otherwise the base class decides.
	 */
	public int isSupport(AdInfo adInfo) {
		if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix)
				|| !adInfo.mPrefix.equals(PREFIX_TOPON)) {
			return 9003;
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			return 9002;
		} else if (FeaturesManager.isFeatureForbid("topon")) {
			return 9001;
		} else if (hasNoFillError(adInfo)) {
			return 1001;
		} else {
			return super.isSupport(adInfo);
		}
	}

	@Override
	protected void doStartLoad(final AdInfo adInfo) {
		LoggerEx.d("AD.Loader.Topon", "doStartLoad  id = " + adInfo.mPlacementId);
		// Checked again at load time because the no-fill state can change between isSupport and
		// the actual load.
		if (hasNoFillError(adInfo)) {
			notifyAdError(adInfo, new AdException(1001));
			return;
		}
		ToponHelper.initialize(ContextUtils.getAplContext());
		// Read back by the listener as "st" to log how long the request took.
		adInfo.putExtra("st", System.currentTimeMillis());

		// The listener needs the ATNative to fetch the ad, but the ATNative constructor needs the
		// listener. setAtNative closes that loop and must run before makeAdRequest, or
		// onNativeAdLoaded would dereference null.
		ATNativeNetworkListenerWrapper atNativeNetworkListenerWrapper =
				new ATNativeNetworkListenerWrapper(adInfo);
		ATNative atNative = new ATNative(ContextUtils.getAplContext(), adInfo.mPlacementId, atNativeNetworkListenerWrapper);
		atNativeNetworkListenerWrapper.setAtNative(atNative);

		atNative.makeAdRequest();

	}

	@Override
	public void release() {
		super.release();
	}

	private class ATNativeNetworkListenerWrapper implements ATNativeNetworkListener {

		AdInfo adInfo;
		ATNative atNative;

		ATNativeNetworkListenerWrapper(AdInfo adInfo) {
			this.adInfo = adInfo;
		}

		public void setAtNative(ATNative atNative) {
			this.atNative = atNative;
		}

		public void onNativeAdLoaded() {
			// If "st" were missing the 0L default would make this the full epoch time rather than
			// a duration.
			long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0L);
			LoggerEx.d("AD.Loader.Topon", "onAdLoaded() " + adInfo.mPlacementId + ", duration: " + duration);
			List<AdWrapper> adResultArray = new ArrayList<>();
			NativeAd nativeAd = atNative.getNativeAd();
			// A load callback without an ad is reported as the same 1001 error as a failed load.
			if (nativeAd == null) {
				AdException e = new AdException(1001);
				LoggerEx.d("AD.Loader.Topon", "onError() " + adInfo.mPlacementId + " error: return nativeAd is null");
				notifyAdError(adInfo, e);
				return;
			}
			// Only impressions and clicks reach the base loader; the video events are just logged.
			nativeAd.setNativeEventListener(new ATNativeEventListener() {

				@Override
				public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
					LoggerEx.d("AD.Loader.Topon", "#onAdImpressed " + atAdInfo);
					notifyAdImpression(nativeAd);
				}

				@Override
				public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
					LoggerEx.d("AD.Loader.Topon", "#onAdClicked " + atAdInfo);
					notifyAdClicked(nativeAd);
				}

				@Override
				public void onAdVideoStart(ATNativeAdView atNativeAdView) {
					LoggerEx.d("AD.Loader.Topon", "#onAdVideoStart ");
				}

				@Override
				public void onAdVideoEnd(ATNativeAdView atNativeAdView) {
					LoggerEx.d("AD.Loader.Topon", "#onAdVideoEnd ");
				}

				@Override
				public void onAdVideoProgress(ATNativeAdView atNativeAdView, int i) {
					LoggerEx.d("AD.Loader.Topon", "#onAdVideoProgress ");
				}
			});

			adResultArray.add(new AdWrapper(adInfo, expiredDuration, nativeAd,
					getAdKeyword(nativeAd)));
			notifyAdLoaded(adInfo, adResultArray);
		}

		public void onNativeAdLoadFail(AdError adError) {
			// Every SDK failure becomes 1001; the SDK's own AdError only appears in the log.
			AdException e = new AdException(1001);
			long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0L);
			LoggerEx.d("AD.Loader.Topon", "onError() " + adInfo.mPlacementId + " error: " + adError + ", duration: " + duration);
			notifyAdError(adInfo, e);
		}
	}
}
