/*
 * Loads IronSource 320x50 banners for requests whose prefix starts with the banner prefix.
 * doStartLoad stamps the start time and retries SDK init. It then creates a banner layout for the
 * running top activity and attaches a per-request BannerListenerWrapper before asking the SDK to
 * load it. On success the listener wraps the layout in an IronSourceBannerWrapper inside an
 * AdWrapper that expires after an hour; failures, clicks and impressions go back through the
 * BaseAdLoader notify methods. The wrapper hands the layout out as the ad view and destroys it
 * through the SDK.
 */
package com.jaltaro.mediation.loader;

import android.text.TextUtils;
import android.view.View;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.jaltaro.mediation.helper.IronSourceHelper;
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

import java.util.ArrayList;
import java.util.List;

public class IronSourceBannerAdLoader extends BaseAdLoader {

    public static final String PREFIX_IRONSOURCE_BANNER_320_50 = "ironsourcebanner-320x50";
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour; passed to each AdWrapper as its expiry duration.
     */
    public static final long EXPIRED_DURATION = 60 * 60 * 1000;

    public IronSourceBannerAdLoader(AdContext adContext) {
        super(adContext);
    }

    @Override
    public int isSupport(AdInfo adInfo) {
        // startsWith accepts any prefix that begins with the banner prefix, including longer
        // suffixed ones. The prefix check runs before the feature switch, so a non-matching
        // request gets 9003 even when the feature is forbidden.
        if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix) || !adInfo.mPrefix.startsWith(PREFIX_IRONSOURCE_BANNER_320_50)) {
            return 9003;
        }
        if (FeaturesManager.isFeatureForbid(PREFIX_IRONSOURCE_BANNER_320_50)) {
            return 9001;
        }
        return super.isSupport(adInfo);
    }

    @Override
    protected void doStartLoad(final AdInfo adInfo) {
        LoggerEx.d("AD.Loader.ISBanner", "doStartLoad() " + adInfo.mPlacementId);
        // Every result path reads the "st" extra to log load duration; a missing extra reads as 0.
        adInfo.putExtra("st", System.currentTimeMillis());
        // Returns at once if init already succeeded; if init cannot run yet, the load still goes
        // ahead.
        IronSourceHelper.initializeIronSource();

        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception exception) {
                IronSourceBannerLayout ironSourceBannerLayout = IronSource.createBanner(SanAdInnerProxy.getRunningTopActivity(), ISBannerSize.BANNER);
                // With no layout no listener gets attached, so the error has to be reported here
                // or the request gets no result from this loader.
                if (ironSourceBannerLayout == null) {
                    AdException adError = new AdException(1, "IronSourceBannerLayout = null");
                    long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
                    LoggerEx.d("AD.Loader.ISBanner", "onError() " + adInfo.mPlacementId + " error: " + adError.getMessage() + ", duration: " + duration);
                    notifyAdError(adInfo, adError);
                    return;
                }
                // The listener is attached before loadBanner so it is in place when the SDK
                // reports the load result.
                ironSourceBannerLayout.setBannerListener(new BannerListenerWrapper(adInfo, ironSourceBannerLayout));
                IronSource.loadBanner(ironSourceBannerLayout, adInfo.mPlacementId);
            }
        });
    }

    /**
     * One instance per request, unlike the shared interstitial listener; it keeps the request and
     * layout so each result maps back without a lookup.
     */
    private class BannerListenerWrapper implements BannerListener {

        AdInfo adInfo;
        /**
         * Set only in onBannerAdLoaded; the click and impression callbacks read it, so they depend
         * on a prior successful load.
         */
        IronSourceBannerWrapper wrapper;
        IronSourceBannerLayout layout;

        public BannerListenerWrapper(AdInfo adInfo, IronSourceBannerLayout layout) {
            this.adInfo = adInfo;
            this.layout = layout;
        }

        @Override
        public void onBannerAdLoaded() {
            LoggerEx.d("AD.Loader.ISBanner", "onBannerAdLoaded()");
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            List<AdWrapper> resultList = new ArrayList<>();
            wrapper = new IronSourceBannerWrapper(layout);
            resultList.add(new AdWrapper(adInfo, EXPIRED_DURATION, wrapper, getAdKeyword(wrapper)));
            LoggerEx.d("AD.Loader.ISBanner", "onAdLoaded() " + adInfo.mPlacementId + ", duration: " + duration);
            notifyAdLoaded(adInfo, resultList);
        }

        @Override
        public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
            LoggerEx.d("AD.Loader.ISBanner", "onBannerAdLoadFailed()   ironSourceError = " + ironSourceError);
            AdException adError;
            // A null error gives AdException(1) with no message. Otherwise the code is still 1 and
            // only the message carries the SDK error, because this path does not use parseISError.
            if (ironSourceError == null) {
                adError = new AdException(1);
            } else {
                adError = new AdException(1, ironSourceError.toString());
            }
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            LoggerEx.d("AD.Loader.ISBanner", "onError() " + adInfo.mPlacementId + " error: " + adError.getMessage() + ", duration: " + duration);
            notifyAdError(adInfo, adError);
        }

        @Override
        public void onBannerAdClicked() {
            LoggerEx.d("AD.Loader.ISBanner", "onBannerAdClicked()");
            notifyAdClicked(wrapper.getAdView());
        }

        @Override
        public void onBannerAdScreenPresented() {
            LoggerEx.d("AD.Loader.ISBanner", "onBannerAdScreenPresented()");
            notifyAdImpression(wrapper.getAdView());
        }

        @Override
        public void onBannerAdScreenDismissed() {
            LoggerEx.d("AD.Loader.ISBanner", "onBannerAdScreenDismissed()");

        }

        @Override
        public void onBannerAdLeftApplication() {
            LoggerEx.d("AD.Loader.ISBanner", "onBannerAdLeftApplication()");

        }

    }

    /**
     * getAdView returns the layout itself, so the view passed to notifyAdClicked and
     * notifyAdImpression is the one the caller displays; destroy frees it through the SDK.
     */
    public class IronSourceBannerWrapper implements IBannerAdWrapper {
        IronSourceBannerLayout layout;

        public IronSourceBannerWrapper(IronSourceBannerLayout layout) {
            this.layout = layout;
        }

        @Override
        public View getAdView() {
            return layout;
        }

        @Override
        public void destroy() {
            IronSource.destroyBanner(layout);
        }
    }


}
