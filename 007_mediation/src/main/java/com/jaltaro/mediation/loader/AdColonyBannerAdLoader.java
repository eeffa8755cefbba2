/*
 * Loads AdColony 320x50 banners for the mediation layer. isSupport filters on the ad prefix and a
 * feature switch. doStartLoad registers the placement zone through AdColonyHelper, stamps a start
 * time and requests a banner view. A per-request listener turns a fill into an AdWrapper around
 * the view, which is valid for one hour. It maps no-fill, open and click callbacks onto the base
 * loader's notify methods.
 */
package com.jaltaro.mediation.loader;

import android.text.TextUtils;
import android.view.View;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.jaltaro.mediation.helper.AdColonyHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.BaseAdLoader;
import com.ushareit.ads.base.IBannerAdWrapper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;

public class AdColonyBannerAdLoader extends BaseAdLoader {
    public static final String PREFIX_ADCOLONY_BANNER_320_50 = "adcolonybanner-320x50";

    public AdColonyBannerAdLoader(AdContext adContext) {
        super(adContext);
    }

    /**
     * Returns 9003 for a null info or a missing or wrong prefix and 9001 when "adcolony" is
     * forbidden; otherwise the base class decides.
     */
    @Override
    public int isSupport(AdInfo adInfo) {
        if (adInfo == null
                || TextUtils.isEmpty(adInfo.mPrefix)
                || !adInfo.mPrefix.startsWith(PREFIX_ADCOLONY_BANNER_320_50)){
            return 9003;
        }
        // Checked after the prefix, so an info with a foreign prefix reports 9003 even while the
        // feature is forbidden.
        if (FeaturesManager.isFeatureForbid("adcolony")) {
            return 9001;
        }
        return super.isSupport(adInfo);
    }

    @Override
    protected void doStartLoad(AdInfo adInfo) {
        // The zone must be known to the SDK before the request, so registration comes first.
        AdColonyHelper.initialize(adInfo.mPlacementId);
        LoggerEx.d("AD.Loader.AdCBanner", "doStartLoad() " + adInfo.mPlacementId);
        // Start time that the listener subtracts from the callback time to log load duration.
        adInfo.putExtra("st", System.currentTimeMillis());
        AdColonyAdOptions adOptions = new AdColonyAdOptions();

        AdColonyAdViewListener adColonyAdViewListener = new AdColonyAdViewListenerWrapper(adInfo);
        AdColony.requestAdView(adInfo.mPlacementId, adColonyAdViewListener, AdColonyAdSize.BANNER, adOptions);
    }

    /**
     * Hands the loaded AdColony view to the mediation layer and destroys it on request.
     */
    public class AdColonyBannerWrapper implements IBannerAdWrapper {

        AdColonyAdView adView;

        public AdColonyBannerWrapper(AdColonyAdView adView) {
            this.adView = adView;
        }

        @Override
        public View getAdView() {
            return adView;
        }

        @Override
        public void destroy() {
            if (adView != null) {
                adView.destroy();
            }
        }
    }

    /**
     * Bound to one AdInfo; bannerWrapper stays null until onRequestFilled runs.
     */
    private class AdColonyAdViewListenerWrapper extends AdColonyAdViewListener {
        AdInfo info;
        AdColonyBannerWrapper bannerWrapper;

        public AdColonyAdViewListenerWrapper(AdInfo adInfo) {
            super();
            info = adInfo;
        }

        @Override
        public void onRequestFilled(AdColonyAdView ad) {
            LoggerEx.d("AD.Loader.AdCBanner", "onRequestFilled");

            // When "st" is absent the default 0 is used, so the logged duration is the current
            // epoch time in milliseconds.
            long duration = System.currentTimeMillis() - info.getLongExtra("st", 0);
            List<AdWrapper> adWrappers = new ArrayList<>();
            bannerWrapper = new AdColonyBannerWrapper(ad);
            // 3600000 ms is one hour; the keyword comes from the wrapper rather than the raw view.
            adWrappers.add(new AdWrapper(info, 3600000L, bannerWrapper, getAdKeyword(bannerWrapper)));
            LoggerEx.d("AD.Loader.AdCBanner", "onAdLoaded() " + info.mPlacementId + ", duration: " + duration);
            notifyAdLoaded(info, adWrappers);

        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            LoggerEx.d("AD.Loader.AdCBanner", "onRequestNotFilled");
            // Error code 1, with the zone's text as the message when a zone is given.
            AdException adException = new AdException(1);
            if (zone != null) {
                adException = new AdException(1, zone.toString());
            }

            long duration = System.currentTimeMillis() - info.getLongExtra("st", 0);
            LoggerEx.d("AD.Loader.AdCBanner", "onError() " + info.mPlacementId + " error: " + adException.getMessage() + ", duration: " + duration);
            notifyAdError(info, adException);
        }

        @Override
        public void onOpened(AdColonyAdView ad) {
            super.onOpened(ad);
            LoggerEx.d("AD.Loader.AdCBanner", "onOpened");
            // Uses the view held by bannerWrapper, set in onRequestFilled, rather than the
            // callback's argument.
            notifyAdImpression(bannerWrapper.getAdView());
        }

        @Override
        public void onClosed(AdColonyAdView ad) {
            super.onClosed(ad);
            LoggerEx.d("AD.Loader.AdCBanner", "onClosed");
        }


        @Override
        public void onClicked(AdColonyAdView ad) {
            super.onClicked(ad);
            LoggerEx.d("AD.Loader.AdCBanner", "onClicked");
            // Like onOpened, this needs onRequestFilled to have created bannerWrapper first.
            notifyAdClicked(bannerWrapper.getAdView());
        }

        @Override
        public void onLeftApplication(AdColonyAdView ad) {
            super.onLeftApplication(ad);
            LoggerEx.d("AD.Loader.AdCBanner", "onLeftApplication");
        }
    }
}
