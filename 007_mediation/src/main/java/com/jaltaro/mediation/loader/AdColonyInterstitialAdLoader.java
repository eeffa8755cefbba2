/*
 * Loads AdColony interstitials for placements whose prefix starts with "adcolonyitl". doStartLoad
 * registers the zone through AdColonyHelper, records a start time and requests an interstitial
 * with a per-request listener. On fill the listener wraps the interstitial in a one-shot wrapper
 * inside a one-hour AdWrapper and reports it as loaded. Open, click and close callbacks are routed
 * to the notify methods with that same wrapper, and a no-fill becomes a flagged error.
 */
package com.jaltaro.mediation.loader;

import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.jaltaro.mediation.helper.AdColonyHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.IInterstitialAdWrapper;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;

public class AdColonyInterstitialAdLoader extends AdColonyBaseAdLoader {

    public static final String PREFIX_ADCOLONY_INTERSTITIAL = "adcolonyitl";
    /**
     * One hour in milliseconds, used as the AdWrapper lifetime.
     */
    public static final long EXPIRED_DURATION = 3600000L;

    public AdColonyInterstitialAdLoader(AdContext adContext) {
        super(adContext);
        sourceId = PREFIX_ADCOLONY_INTERSTITIAL;
    }

    /**
     * Returns 9003 when the info is null or its prefix is missing or foreign; otherwise the
     * unified base class decides.
     */
    @Override
    public int isSupport(AdInfo adInfo) {
        if (adInfo == null
                || TextUtils.isEmpty(adInfo.mPrefix)
                || !adInfo.mPrefix.startsWith(PREFIX_ADCOLONY_INTERSTITIAL)) {
            return 9003;
        }
        return super.isSupport(adInfo);
    }

    @Override
    protected void doStartLoad(AdInfo adInfo) {
        AdColonyHelper.initialize(adInfo.mPlacementId);
        LoggerEx.d("AD.Loader.AdColonyItl", "doStartLoad  id = " + adInfo.mPlacementId);
        // Read back by the listener to compute how long the request took.
        adInfo.putExtra("st", System.currentTimeMillis());
        AdColony.requestInterstitial(adInfo.mPlacementId, new AdColonyInterstitialListenerWrapper(adInfo));
    }

    /**
     * Wraps one loaded interstitial; after a successful show it no longer reports itself as valid.
     */
    public class AdColonyInterstitialWrapper implements IInterstitialAdWrapper {

        private AdColonyInterstitial interstitial;
        private boolean shown;

        AdColonyInterstitialWrapper(AdColonyInterstitial interstitial) {
            this.interstitial = interstitial;
        }

        @Override
        public Object getTrackingAd() {
            // The wrapper itself, not the AdColony object, is what gets tracked, matching what the
            // listener passes to the notify calls.
            return this;
        }

        @Override
        public void show() {
            if (!isValid()) {
                LoggerEx.w("AD.Loader.AdColonyItl", "#show isCalled but it's not valid");
                return;
            }

            interstitial.show();
            // Set after show, so a second show call fails the isValid check and only logs a
            // warning.
            shown = true;
        }

        @Override
        public void destroy() {
            if (interstitial != null) {
                interstitial.destroy();
            }
        }

        @Override
        public boolean isValid() {
            // Invalid once shown, when no interstitial is held, or when the SDK reports it expired
            // at the time of the check.
            return !shown && interstitial != null && !interstitial.isExpired();
        }

        @Override
        public String getPrefix() {
            return PREFIX_ADCOLONY_INTERSTITIAL;
        }
    }

    /**
     * Bound to one AdInfo; wrapper stays null until onRequestFilled runs, and later callbacks pass
     * that field along.
     */
    private class AdColonyInterstitialListenerWrapper extends AdColonyInterstitialListener {
        private AdInfo info;
        private AdColonyInterstitialWrapper wrapper;

        public AdColonyInterstitialListenerWrapper(AdInfo adInfo) {
            super();
            info = adInfo;
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            long duration = System.currentTimeMillis() - info.getLongExtra("st", 0);
            LoggerEx.d("AD.Loader.AdColonyItl", "InterstitialAd Success   duration = " + duration);
            List<AdWrapper> adWrappers = new ArrayList<>();
            wrapper = new AdColonyInterstitialWrapper(ad);
            // Unlike the reward loader, the keyword here is derived from the raw interstitial, not
            // from the wrapper.
            adWrappers.add(new AdWrapper(info, EXPIRED_DURATION, wrapper, getAdKeyword(ad)));
            notifyAdLoaded(info, adWrappers);
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            LoggerEx.d("AD.Loader.AdColonyItl", "InterstitialAd Filled   zone = " + zone.getZoneID());
            // The request is marked as a no-fill before the error with code 1001 is reported.
            setHasNoFillError(info);

            AdException adException = new AdException(1001);
            long duration = System.currentTimeMillis() - info.getLongExtra("st", 0);
            LoggerEx.d("AD.Loader.AdColonyItl", "AD.Loader.AdColonyItl" + info.mPlacementId + " error: " + adException.getMessage() + ", duration: " + duration);
            notifyAdError(info, adException);
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            super.onOpened(ad);
            LoggerEx.d("AD.Loader.AdColonyItl", "onOpened   ad = " + ad);
            // Impression and click are reported against the wrapper created on fill, not the
            // callback's interstitial.
            notifyAdImpression(wrapper);
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            super.onClicked(ad);
            LoggerEx.d("AD.Loader.AdColonyItl", "onClicked   ad = " + ad);
            notifyAdClicked(wrapper);
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            super.onClosed(ad);
            LoggerEx.d("AD.Loader.AdColonyItl", "onClosed   ad = " + ad);
            // Close is reported as extra event 2 with no parameters.
            notifyAdExtraEvent(2, wrapper, null);
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            // Expiry only logs here; validity is decided later by isExpired inside isValid.
            super.onExpiring(ad);
            LoggerEx.d("AD.Loader.AdColonyItl", "onExpiring  ad = " + ad);
        }

        @Override
        public void onIAPEvent(AdColonyInterstitial ad, String productId, int engagementType) {
            super.onIAPEvent(ad, productId, engagementType);
            LoggerEx.d("AD.Loader.AdColonyItl", "onIAPEvent   ad = " + ad);
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial ad) {
            super.onLeftApplication(ad);
            LoggerEx.d("AD.Loader.AdColonyItl", "onLeftApplication   ad = " + ad);
        }
    }
}
