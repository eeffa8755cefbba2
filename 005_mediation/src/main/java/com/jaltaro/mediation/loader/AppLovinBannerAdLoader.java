/*
 * Loads a 320x50 AppLovin banner into an AppLovinAdView and passes its load, impression and click
 * events to the ad framework. isSupport accepts only prefixes starting with applovinbanner-320x50
 * and obeys the shared applovin feature switch. doStartLoad stamps a start time and builds the
 * view on the UI thread, attached to the current top activity. bindAdListeners wires every
 * listener before loadNextAd runs, and each received ad is exposed through an
 * AppLovinBannerWrapper stored in mBannerAd. Unlike the other two loaders, this one neither calls
 * AppLovinHelper.initialize, sets consent nor tracks no-fill.
 */
package com.jaltaro.mediation.loader;

import android.text.TextUtils;
import android.view.View;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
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

public class AppLovinBannerAdLoader extends BaseAdLoader {
    public static final String PREFIX_APPLOVIN_BANNER_320_50 = "applovinbanner-320x50";
    /**
     * Null until the first banner arrives; holds the wrapper from the most recent adReceived.
     */
    public AppLovinBannerWrapper mBannerAd;

    public AppLovinBannerAdLoader(AdContext adContext) {
        super(adContext);
    }

    @Override
    public int isSupport(AdInfo adInfo) {
        // Needs the full applovinbanner-320x50 text at the start of the prefix; a plain applovin
        // prefix is rejected with 9003.
        if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix) || !adInfo.mPrefix.startsWith(PREFIX_APPLOVIN_BANNER_320_50)) {
            return 9003;
        } else if (FeaturesManager.isFeatureForbid(AppLovinAdLoader.PREFIX_APPLOVIN)) {
            return 9001;
        }
        return super.isSupport(adInfo);
    }

    @Override
    protected void doStartLoad(final AdInfo info) {
        LoggerEx.d("AD.Loader.AppLBanner", "doStartLoad() " + info.mPlacementId);
        info.putExtra("st", System.currentTimeMillis());

        // AppLovinAdView is an Android view, so it is built inside a UI task; the callback's
        // exception argument is ignored.
        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception e) {
                AppLovinAdView adView = new AppLovinAdView(
                        AppLovinAdSize.BANNER, info.mPlacementId, SanAdInnerProxy.getRunningTopActivity());
                // Listeners are attached before loadNextAd so that no load callback can arrive
                // unhandled.
                bindAdListeners(adView, info);
                adView.loadNextAd();
            }
        });
    }

    private void bindAdListeners(final AppLovinAdView adView, final AdInfo info) {
        adView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                LoggerEx.d("AD.Loader.AppLBanner", "Banner loaded");
                final long duration = System.currentTimeMillis() - info.getLongExtra("st", 0L);

                List<AdWrapper> wrappers = new ArrayList<>();
                // The field is replaced on every received ad; the display and click callbacks
                // report the adView they were set on.
                mBannerAd = new AppLovinBannerWrapper(adView);
                // Uses the same one-hour expiry, 3600 * 1000 ms, as the other loaders, written
                // inline here.
                wrappers.add(new AdWrapper(info, 3600 * 1000L, mBannerAd, getAdKeyword(mBannerAd)));

                LoggerEx.d("AD.Loader.AppLBanner", "onAdLoaded() " + info.mPlacementId + ", duration: " + duration);

                notifyAdLoaded(info, wrappers);
            }

            @Override
            public void failedToReceiveAd(int code) {
                LoggerEx.d("AD.Loader.AppLBanner", "Banner failed to load with error code " + code);
                // The raw SDK code is kept only as the message, so 204 gives AdException(1,
                // "204"); there is no code mapping and no no-fill flag.
                AdException adException = new AdException(1, code + "");

                long duration = System.currentTimeMillis() - info.getLongExtra("st", 0L);

                LoggerEx.d("AD.Loader.AppLBanner", "onError() " + info.mPlacementId + " error: " +
                        adException.getMessage() + ", duration: " + duration);

                notifyAdError(info, adException);

            }
        });

        adView.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                LoggerEx.d("AD.Loader.AppLBanner", "Banner Displayed");
                // Impressions and clicks are reported against the adView itself, which is also
                // what the wrapper's getAdView returns.
                notifyAdImpression(adView);
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                LoggerEx.d("AD.Loader.AppLBanner", "Banner Hidden");
            }
        });

        adView.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                LoggerEx.d("AD.Loader.AppLBanner", "Banner Clicked");
                notifyAdClicked(adView);
            }
        });

        // Every fullscreen, leave-application and display-failure callback only logs; none of them
        // reaches the framework.
        adView.setAdViewEventListener(new AppLovinAdViewEventListener() {
            @Override
            public void adOpenedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {
                LoggerEx.d("AD.Loader.AppLBanner", "Banner opened fullscreen");
            }

            @Override
            public void adClosedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {
                LoggerEx.d("AD.Loader.AppLBanner", "Banner closed fullscreen");
            }

            @Override
            public void adLeftApplication(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {
                LoggerEx.d("AD.Loader.AppLBanner", "Banner left application");
            }

            @Override
            public void adFailedToDisplay(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView, AppLovinAdViewDisplayErrorCode appLovinAdViewDisplayErrorCode) {
                LoggerEx.d("AD.Loader.AppLBanner", "Banner failed to display with error code " + appLovinAdViewDisplayErrorCode);
            }
        });
    }

    /**
     * An inner class, so each wrapper keeps a reference to the loader that built it.
     */
    public class AppLovinBannerWrapper implements IBannerAdWrapper {
        AppLovinAdView adView;

        public AppLovinBannerWrapper(AppLovinAdView adView) {
            this.adView = adView;
        }

        @Override
        public View getAdView() {
            return adView;
        }

        @Override
        public void destroy() {
            // Destroys the view it wraps; the null check only guards a wrapper built with no view.
            if (adView != null) {
                adView.destroy();
            }
        }
    }
}
