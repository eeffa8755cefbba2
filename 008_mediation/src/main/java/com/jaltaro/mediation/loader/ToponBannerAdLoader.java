/*
 * Loads TopOn banners for any placement whose prefix starts with "toponbanner". doStartLoad starts
 * the SDK and records a start time. It then schedules loadBanner through a UI task, which builds a
 * hidden ATBannerView with adaptive-width extras and starts the request. Listener callbacks report
 * load, error, click and impression. On success the view is wrapped in ToponBannerWrapper, which
 * shows it only when the view is requested.
 */
package com.jaltaro.mediation.loader;

import android.text.TextUtils;
import android.view.View;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.jaltaro.mediation.helper.ToponHelper;
import com.ushareit.ads.ContextUtils;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.BaseAdLoader;
import com.ushareit.ads.base.IBannerAdWrapper;
import com.ushareit.ads.common.tasks.TaskHelper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.innerapi.SanAdInnerProxy;
import com.ushareit.ads.logger.LoggerEx;
import com.ushareit.ads.utils.AdBuildUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ToponBannerAdLoader extends BaseAdLoader {
	public static final String PREFIX_BANNER_320_50 = "toponbanner-320x50";

	public static final String PREFIX_BANNER_300_250 = "toponbanner-300x250";

	private long expiredDuration;

	public ToponBannerAdLoader(AdContext adContext) {
		super(adContext);
		sourceId = "toponbanner";
		// Shares the "no_net_load_topon" switch with the loaders built on ToponBaseAdLoader, even
		// though this class does not extend it.
		mSupportNoNetLoad = ToponBaseAdLoader.isNoNetLoadEnabled();
		LoggerEx.d("AD.Loader.ToponBanner", ToponBannerAdLoader.class.getSimpleName() + "$mSupportNoNetLoad = " + mSupportNoNetLoad);
		mRunningTimeout = TimeUnit.HOURS.toMillis(1);
		// Falls back to 3,600,000 ms, one hour.
		expiredDuration = getExpiredDuration("toponbanner", 3600000L);
	}

	private void loadBanner(AdInfo adInfo) {
		ATBannerView bannerView;
		// Only SDK builds with a running top activity use it as the view's context; all other
		// cases use the ad context's Context.
		if (AdBuildUtils.isSDK() && SanAdInnerProxy.getRunningTopActivity() != null) {
			bannerView = new ATBannerView(SanAdInnerProxy.getRunningTopActivity());
		} else {
			bannerView = new ATBannerView(mAdContext.getContext());
		}
		bannerView.setUnitId(adInfo.mPlacementId);
		// Kept hidden until ToponBannerWrapper.getAdView makes it visible.
		bannerView.setVisibility(View.GONE);
		bannerView.setBannerAdListener(new ATBannerListenerWrapper(adInfo, bannerView));

		Map<String, Object> localExtra = new HashMap<>();
		localExtra.put("adaptive_orientation", 1);
		// Asks for a banner as wide as the screen, in pixels.
		localExtra.put("adaptive_width", mAdContext.getContext().getResources().getDisplayMetrics().widthPixels);
		bannerView.setLocalExtra(localExtra);

		bannerView.loadAd();
	}

	/**
	 * Requires an exact prefix, not a full placement id: "toponbanner-300x250" gives 300 and
	 * anything unrecognised gives -1.
	 */
	public static int getBannerWidth(String id) {
		if (id.equals(PREFIX_BANNER_320_50)) {
			return 320;
		} else if (id.equals(PREFIX_BANNER_300_250)) {
			return 300;
		}
		return -1;
	}

	/**
	 * Only the 300x250 prefix gives 250; every other string, unknown ones included, gives 50.
	 */
	public static int getBannerHeight(String id) {
		if (id.equals(PREFIX_BANNER_300_250)) {
			return 250;
		}

		return 50;
	}

	/**
	 * Matches by substring, so "ad:toponbanner-300x250_x" gives PREFIX_BANNER_300_250. An id
	 * containing neither prefix falls back to 320x50.
	 */
	public static String getPrefix(String id) {
		if (id.contains(PREFIX_BANNER_320_50)) {
			return PREFIX_BANNER_320_50;
		} else if (id.contains(PREFIX_BANNER_300_250)) {
			return PREFIX_BANNER_300_250;
		}
		return PREFIX_BANNER_320_50;
	}

	@Override
	public int isSupport(AdInfo adInfo) {
		// startsWith accepts both banner sizes, unlike the exact match in ToponAdLoader.
		if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix)
				|| !adInfo.mPrefix.startsWith("toponbanner")) {
			return 9003;
		}
		if (FeaturesManager.isFeatureForbid("toponbanner")) {
			return 9001;
		}

		return super.isSupport(adInfo);
	}

	@Override
	protected void doStartLoad(final AdInfo adInfo) {
		LoggerEx.d("AD.Loader.ToponBanner", "doStartLoad  id = " + adInfo.mPlacementId);
		ToponHelper.initialize(ContextUtils.getAplContext());

		adInfo.putExtra("st", System.currentTimeMillis());
		// loadBanner, which creates the view, is handed to a TaskHelper.UITask callback instead of
		// being called directly.
		TaskHelper.exec(new TaskHelper.UITask() {
			@Override
			public void callback(Exception e) {
				loadBanner(adInfo);
			}
		});
	}

	private class ATBannerListenerWrapper implements ATBannerListener {

		ATBannerView bannerView;
		AdInfo adInfo;
		ToponBannerWrapper bannerWrapper;

		ATBannerListenerWrapper(AdInfo adInfo, ATBannerView bannerView) {
			this.adInfo = adInfo;
			this.bannerView = bannerView;
		}

		@Override
		public void onBannerLoaded() {
			long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0L);
			// Kept in a field as well as handed to the AdWrapper.
			bannerWrapper = new ToponBannerWrapper(bannerView);
			List<AdWrapper> adResultArray = new ArrayList<>();
			adResultArray.add(new AdWrapper(adInfo, expiredDuration, bannerWrapper, getAdKeyword(duration)));
			LoggerEx.d("AD.Loader.ToponBanner", "#onAdLoaded " + adInfo.mPlacementId + ", duration: " + duration);
			notifyAdLoaded(adInfo, adResultArray);
		}

		@Override
		public void onBannerFailed(AdError adError) {
			// All load failures are reported as 1001; the SDK's AdError is only logged.
			AdException e = new AdException(1001);
			long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0L);
			LoggerEx.d("AD.Loader.ToponBanner", "#onError " + adInfo.mPlacementId + " error: " + adError + ", duration: " + duration);
			notifyAdError(adInfo, e);
		}

		@Override
		public void onBannerClicked(ATAdInfo atAdInfo) {
			LoggerEx.d("AD.Loader.ToponBanner", "#onAdClick " + adInfo.getId());
			// Click and impression are reported against the banner view itself, not against the
			// wrapper.
			notifyAdClicked(bannerView);
		}

		@Override
		public void onBannerShow(ATAdInfo atAdInfo) {
			LoggerEx.d("AD.Loader.ToponBanner", "#onAdShow " + adInfo.getId());
			notifyAdImpression(bannerView);
		}

		/**
		 * Close and auto-refresh events are ignored.
		 */
		@Override
		public void onBannerClose(ATAdInfo atAdInfo) {
		}

		@Override
		public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
		}

		@Override
		public void onBannerAutoRefreshFail(AdError adError) {
		}
	}

	/**
	 * Adapter handed to callers through AdWrapper; getAdView flips the view from GONE to VISIBLE
	 * each time it is called.
	 */
	public static class ToponBannerWrapper implements IBannerAdWrapper {

		ATBannerView bannerView;

		public ToponBannerWrapper(ATBannerView bannerView) {
			this.bannerView = bannerView;
		}

		@Override
		public View getAdView() {
			bannerView.setVisibility(View.VISIBLE);
			return bannerView;
		}

		@Override
		public void destroy() {
			// Releases the SDK banner; the field remains set afterwards.
			if (bannerView != null) {
				bannerView.destroy();
			}
		}
	}
}
