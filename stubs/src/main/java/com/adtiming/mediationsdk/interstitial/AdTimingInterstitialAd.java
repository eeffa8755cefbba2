// Stand-in for the AdTiming SDK (the SDK is a client of ad services that can't be reached here): the app's one
// interstitial. A listener set hears that an ad is available; the placement comes only with the
// show, which is one session (shown, clicked, closed) or, for an empty placement id, a show
// failure with error 311 (invalid request).
package com.adtiming.mediationsdk.interstitial;

import com.adtiming.mediationsdk.utils.error.AdTimingError;
import com.adtiming.mediationsdk.utils.model.Scene;

import standin.StandIn;

public class AdTimingInterstitialAd {

    private static InterstitialAdListener listener;
    private static boolean ready;

    public static void setAdListener(final InterstitialAdListener adListener) {
        listener = adListener;
        ready = true;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                adListener.onInterstitialAdAvailabilityChanged(true);
            }
        });
    }

    public static boolean isReady() {
        return ready;
    }

    public static void showAd(String placementId) {
        final InterstitialAdListener shown = listener;
        final AdTimingError error = !ready ? new AdTimingError(0, "no ad ready")
                : placementId == null || placementId.trim().isEmpty() ? new AdTimingError(311, "invalid request: empty placement id") : null;
        if (error == null) {
            ready = false;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (shown == null) {
                    return;
                }
                Scene scene = new Scene();
                if (error != null) {
                    shown.onInterstitialAdShowFailed(scene, error);
                    return;
                }
                shown.onInterstitialAdShowed(scene);
                shown.onInterstitialAdClicked(scene);
                shown.onInterstitialAdClosed(scene);
            }
        });
    }
}
