/*
 * Loads AdTiming banner ads for placements whose prefix starts with "adtimingbanner". After the
 * no-fill check, a UI task starts SDK initialization and creates a BannerAd on the running top
 * Activity, sized from the prefix. Each load gets its own listener, which on success wraps its
 * BannerAd and view in an AdTimingBannerWrapper inside an AdWrapper; that wrapper, not release,
 * destroys the banner. Failures and clicks are turned into loader notifications.
 */
package com.jaltaro.mediation.loader;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.adtiming.mediationsdk.banner.AdSize;
import com.adtiming.mediationsdk.banner.BannerAd;
import com.adtiming.mediationsdk.banner.BannerAdListener;
import com.jaltaro.mediation.helper.AdTimingHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.IBannerAdWrapper;
import com.ushareit.ads.common.tasks.TaskHelper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.innerapi.SanAdInnerProxy;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;

public class AdTimingBannerAdLoader extends AdTimingBaseAdLoader {

    public static final String TAG = "AD.Loader.AdTimingBanner";

    public static final String PREFIX_ADTIMING_BANNER = "adtimingbanner";
    /**
     * Sized prefixes take the form "adtimingbanner-<width>x<height>" from the SDK AdSize
     * constants, and getAdSize matches them exactly.
     */
    public static final String PREFIX_ADTIMING_BANNER_320_50 = buildBannerPrefix(AdSize.BANNER);
    public static final String PREFIX_ADTIMING_BANNER_728_90 = buildBannerPrefix(AdSize.LEADERBOARD);
    public static final String PREFIX_ADTIMING_BANNER_300_250 = buildBannerPrefix(AdSize.MEDIUM_RECTANGLE);

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour, used as the lifetime of each banner AdWrapper.
     */
    public static final long ADTIMING_EXPIRED_DURATION = 60 * 60 * 1000L;

    private BannerAd bannerAd;

    public AdTimingBannerAdLoader(AdContext context) {
        super(context);
        sourceId = PREFIX_ADTIMING_BANNER;
    }

    @Override
    public int isSupport(AdInfo adInfo) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return 9002;
        } else if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix) || !adInfo.mPrefix.startsWith(PREFIX_ADTIMING_BANNER)) {
            return 9003;
        } else if (FeaturesManager.isFeatureForbid(PREFIX_ADTIMING_BANNER)) {
            return 9001;
        } else if (hasNoFillError(adInfo)) {
            return 1001;
        }

        return super.isSupport(adInfo);
    }

    @Override
    protected void doStartLoad(final AdInfo adInfo) {
        if (hasNoFillError(adInfo)) {
            notifyAdError(adInfo, new AdException(1001));
            return;
        }
        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception e) {
                // The no-argument form resolves the running top Activity; loading starts right
                // after, without waiting for the init result.
                AdTimingHelper.initialize();
                loadBannerAd(adInfo);
            }
        });
    }

    private void loadBannerAd(AdInfo adInfo) {
        Activity activity = SanAdInnerProxy.getRunningTopActivity();
        if (activity == null) {
            notifyAdError(adInfo, new AdException(9011));
            LoggerEx.d(TAG, "#loadBannerAd error with runningTopActivity is null for placementId=" + adInfo.mPlacementId);
            return;
        }
        // Start time read back by the listener to log how long the load took.
        adInfo.putExtra("st", System.currentTimeMillis());
        LoggerEx.d(TAG, "doStartLoad() " + adInfo.mPlacementId);

        // The field holds only the latest BannerAd, so each listener keeps its own, and the
        // wrapper built from it destroys that one.
        BannerAdListenerWrapper listener = new BannerAdListenerWrapper(adInfo);
        bannerAd = new BannerAd(activity, adInfo.mPlacementId, listener);
        listener.bannerAd = bannerAd;
        bannerAd.setAdSize(getAdSize(mAdContext, adInfo));
        bannerAd.loadAd();
    }

    /**
     * Only the base release runs; loaded banners are destroyed through
     * AdTimingBannerWrapper.destroy.
     */
    @Override
    public void release() {
        super.release();
    }

    private static String buildBannerPrefix(AdSize adSize) {
        return PREFIX_ADTIMING_BANNER + "-"
                + adSize.getWidth() + "x" + adSize.getHeight();
    }

    /**
     * Exact matches pick the three known sizes; the bare "adtimingbanner" prefix, or any other
     * suffix that isSupport accepts, falls through to MEDIUM_RECTANGLE.
     */
    private static AdSize getAdSize(AdContext context, AdInfo adInfo) {
        String prefix = adInfo.mPrefix;
        if (PREFIX_ADTIMING_BANNER_320_50.equals(prefix)) {
            return AdSize.BANNER;
        } else if (PREFIX_ADTIMING_BANNER_300_250.equals(prefix)) {
            return AdSize.MEDIUM_RECTANGLE;
        } else if (PREFIX_ADTIMING_BANNER_728_90.equals(prefix)) {
            return AdSize.LEADERBOARD;
        }
        // auto
        return AdSize.MEDIUM_RECTANGLE;
    }

    /**
     * Created per load, so callbacks from an older BannerAd still reach the AdInfo and BannerAd
     * they were made for.
     */
    private class BannerAdListenerWrapper implements BannerAdListener {
        AdInfo adInfo;
        BannerAd bannerAd;
        AdTimingBannerWrapper bannerWrapper;

        public BannerAdListenerWrapper(AdInfo adInfo) {
            this.adInfo = adInfo;
        }

        @Override
        public void onAdReady(View view) {
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            // The wrapper gets the BannerAd this listener was made for.
            bannerWrapper = new AdTimingBannerWrapper(bannerAd, view);
            List<AdWrapper> list = new ArrayList<>();
            list.add(new AdWrapper(adInfo, ADTIMING_EXPIRED_DURATION, bannerWrapper, getAdKeyword(adInfo.mPlacementId)));
            LoggerEx.d(TAG, "#onAdLoaded " + adInfo.mPlacementId + ", duration: " + duration);
            notifyAdLoaded(adInfo, list);
        }

        @Override
        public void onAdFailed(String error) {
            LoggerEx.d(TAG, "Banner ad failed to load with error: " + error);
            // Every failure uses code 1; only the message differs, falling back to "unknown error"
            // when it is empty.
            AdException exception;
            if (TextUtils.isEmpty(error)) {
                exception = new AdException(1, "unknown error");
            } else {
                exception = new AdException(1, error);
            }
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            LoggerEx.d(TAG, "onLoadFailed() " + adInfo.mPlacementId + " error: " + exception.getMessage() + ", duration: " + duration);
            notifyAdError(adInfo, exception);
        }

        @Override
        public void onAdClicked() {
            LoggerEx.d(TAG, "onAdClicked() " + adInfo.getId() + " clicked");
            // Reports the view held by the wrapper built in onAdReady.
            notifyAdClicked(bannerWrapper.getAdView());
        }
    }

    /**
     * Handed to the framework as the ad object; getAdView supplies the view to show, and destroy
     * frees the BannerAd this load created.
     */
    public class AdTimingBannerWrapper implements IBannerAdWrapper {
        BannerAd bannerAd;
        View adView;

        public AdTimingBannerWrapper(BannerAd bannerAd, View adView) {
            this.bannerAd = bannerAd;
            this.adView = adView;
        }

        @Override
        public View getAdView() {
            return adView;
        }

        @Override
        public void destroy() {
            if (bannerAd != null) {
                bannerAd.destroy();
            }
        }
    }
}
