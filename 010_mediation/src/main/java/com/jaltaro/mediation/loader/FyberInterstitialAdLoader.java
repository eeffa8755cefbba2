/*
 * Loads full-screen Inneractive interstitials and hands each one to the framework as a show-once
 * wrapper that expires after an hour. `doStartLoad` rejects placements with a recorded no-fill;
 * otherwise it initializes the SDK, sets GDPR consent and calls `requestSpot`, which builds a
 * fresh spot and fullscreen controller for each load. Unlike the banner loader, it keeps no spot
 * in a field: each request listener and wrapper holds its own. A failed request destroys its spot;
 * a loaded spot is destroyed on dismissal or by the wrapper's `destroy`.
 */
package com.jaltaro.mediation.loader;

import android.os.Build;
import android.text.TextUtils;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.jaltaro.mediation.helper.FyberHelper;
import com.ushareit.ads.GdprHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.IInterstitialAdWrapper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;

public class FyberInterstitialAdLoader extends FyberBaseLoader {
    public static final String PREFIX_FYBER_INTERSTITIAL = "fyberitl";
    /**
     * The int product 3600 * 1000 = 3,600,000 ms is one hour, used as each `AdWrapper`'s expiry.
     */
    private long expireDuration = 3600 * 1000;

    public FyberInterstitialAdLoader(AdContext mAdContext) {
        super(mAdContext);
        // Identifies this loader's source by the interstitial prefix.
        sourceId = PREFIX_FYBER_INTERSTITIAL;
    }

    private void requestSpot(final AdInfo info) {
        InneractiveAdSpot spot = InneractiveAdSpotManager.get().createSpot(); // first create ad spot
        final InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController(); // now create full screen controller and add it to the ad spot
        spot.addUnitController(controller);

        InneractiveAdRequest request = new InneractiveAdRequest(info.mPlacementId); // create your request
        configureRequest(spot, request);

        // Both listeners are attached before `requestAd`. The events listener is a new instance
        // per request but reports through the loader's shared notify methods.
        spot.setRequestListener(new RequestListenerWrapper(info, spot, controller));
        controller.setEventsListener(new AdEventsListenerWrapper());

        spot.requestAd(request);
    }

    @Override
    public int isSupport(AdInfo info) {
        // Same order as the banner loader: 9003 for a wrong prefix, then 9002 for the API level,
        // 9001 for a forbidden feature, 1001 for a recorded no-fill, and finally the base class.
        if (info == null || TextUtils.isEmpty(info.mPrefix) || !info.mPrefix.startsWith(PREFIX_FYBER_INTERSTITIAL)) {
            return 9003;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return 9002;
        }
        if (FeaturesManager.isFeatureForbid(PREFIX_FYBER_INTERSTITIAL)) {
            return 9001;
        }
        if (hasNoFillError(info)) {
            return 1001;
        }
        return super.isSupport(info);
    }

    @Override
    protected void doStartLoad(final AdInfo info) {
        // Repeats the no-fill check from `isSupport`; a hit reports `AdException` 1001 and sends
        // no request.
        if (hasNoFillError(info)) {
            notifyAdError(info, new AdException(1001));
            return;
        } else {
            LoggerEx.d("AD.Loader.FyberItl", "doStartLoad() " + info.mPlacementId);
            info.putExtra("st", System.currentTimeMillis());

            // Runs directly on the calling thread, whereas the banner loader posts this work as a
            // `UITask`.
            FyberHelper.initialize(mAdContext.getContext().getApplicationContext());
            InneractiveAdManager.setGdprConsent(GdprHelper.getInstance().getEuAgree());
            requestSpot(info);
        }
    }

    protected void configureRequest(InneractiveAdSpot spot, InneractiveAdRequest request) {
        // Every interstitial request carries this same fixed keyword list.
        request.setKeywords("pop,rock,music");
    }

    public class RequestListenerWrapper implements InneractiveAdSpot.RequestListener {
        AdInfo adInfo;
        InneractiveAdSpot spot;
        InneractiveFullscreenUnitController controller;

        public RequestListenerWrapper(AdInfo adInfo, InneractiveAdSpot spot, InneractiveFullscreenUnitController controller) {
            this.adInfo = adInfo;
            this.spot = spot;
            this.controller = controller;
        }

        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            LoggerEx.d("AD.Loader.FyberItl", "onAdLoaded() " + adInfo.mPlacementId + ", duration: " + duration + " ,UniqueId:" + inneractiveAdSpot.getLocalUniqueId());
            List<AdWrapper> loadedAdList = new ArrayList<>();
            // The wrapper takes the spot and controller stored for this request rather than the
            // callback argument, and the ad keyword is derived from that spot.
            loadedAdList.add(new AdWrapper(adInfo, expireDuration, new FyberInterstitialWrapper(spot, controller), getAdKeyword(spot)));
            notifyAdLoaded(adInfo, loadedAdList);
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
            // Uses code 0; a null error code becomes the message "null", because it is
            // concatenated into a string.
            AdException e = new AdException(0, "" + inneractiveErrorCode);
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            LoggerEx.d("AD.Loader.FyberItl", "onError() " + adInfo.mPlacementId + " error: " + e.getMessage() + ", duration: " + duration);
            // No wrapper will own this request's spot, so it is released here with its controller.
            spot.destroy();
            notifyAdError(adInfo, e);
        }
    }

    class AdEventsListenerWrapper implements InneractiveFullscreenAdEventsListener {

        @Override
        public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
            // Impressions and clicks report the spot itself, not a view.
            notifyAdImpression(inneractiveAdSpot);
            LoggerEx.d("AD.Loader.FyberItl", "InterstitialAd onAdOpened() " + inneractiveAdSpot.getLocalUniqueId());
        }

        @Override
        public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
            notifyAdClicked(inneractiveAdSpot);
            LoggerEx.d("AD.Loader.FyberItl", "InterstitialAd onAdClicked() " + inneractiveAdSpot.getLocalUniqueId());
        }

        @Override
        public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
            LoggerEx.d("AD.Loader.FyberItl", "onAdWillOpenExternalApp() " + inneractiveAdSpot.getLocalUniqueId());
        }

        @Override
        public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
            LoggerEx.d("AD.Loader.FyberItl", "onAdEnteredErrorState() " + inneractiveAdSpot.getLocalUniqueId());
        }

        @Override
        public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
            LoggerEx.d("AD.Loader.FyberItl", "onAdWillCloseInternalBrowser() " + inneractiveAdSpot.getLocalUniqueId());
        }

        @Override
        public void onAdDismissed(InneractiveAdSpot currentSpot) {
            // 2: ad dismissed
            notifyAdExtraEvent(2, currentSpot, null);
            LoggerEx.d("AD.Loader.FyberItl", "InterstitialAd onAdDismissed() " + currentSpot.getLocalUniqueId());

            // The dismissed spot is destroyed here rather than waiting for the wrapper's
            // `destroy`.
            if (currentSpot != null) {
                currentSpot.destroy();
            }
        }
    }

    public class FyberInterstitialWrapper implements IInterstitialAdWrapper {
        private InneractiveAdSpot spot;
        /**
         * Set after the first `show`, limiting the wrapper to one display.
         */
        private boolean shown;
        InneractiveFullscreenUnitController controller;

        FyberInterstitialWrapper(InneractiveAdSpot spot, InneractiveFullscreenUnitController controller) {
            this.spot = spot;
            this.controller = controller;
        }

        @Override
        public Object getTrackingAd() {
            return spot;
        }

        @Override
        public void show() {
            // Not valid when the wrapper was already shown, the spot is null, or the spot is not
            // ready; in those cases `show` only logs a warning.
            if (!isValid()) {
                LoggerEx.w("AD.Loader.FyberItl", "#show isCalled but it's not valid");
                return;
            }

            // Shows with the ad context's Context, and `shown` is set only after this call
            // returns.
            controller.show(mAdContext.getContext());
            shown = true;
        }


        public boolean isValid() {
            return !shown && spot != null && spot.isReady();
        }

        @Override
        public void destroy() {
            if (spot != null) {
                spot.destroy();
            }
        }

        @Override
        public String getPrefix() {
            return PREFIX_FYBER_INTERSTITIAL;
        }
    }
}
