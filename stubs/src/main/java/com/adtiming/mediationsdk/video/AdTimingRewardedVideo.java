// Stand-in for the AdTiming SDK (the SDK is a client of ad services that can't be reached here): the app's one
// rewarded video. A listener set hears that a video is available; the placement comes only with
// the show, which is one session (shown, started, clicked, ended, rewarded, closed) or, for an
// empty placement id, a show failure with error 311 (invalid request).
package com.adtiming.mediationsdk.video;

import com.adtiming.mediationsdk.utils.error.AdTimingError;
import com.adtiming.mediationsdk.utils.model.Scene;

import standin.StandIn;

public class AdTimingRewardedVideo {

    private static RewardedVideoListener listener;
    private static boolean ready;

    public static void setAdListener(final RewardedVideoListener adListener) {
        listener = adListener;
        ready = true;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                adListener.onRewardedVideoAvailabilityChanged(true);
            }
        });
    }

    public static boolean isReady() {
        return ready;
    }

    public static void showAd(String placementId) {
        final RewardedVideoListener shown = listener;
        final AdTimingError error = !ready ? new AdTimingError(0, "no video ready")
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
                    shown.onRewardedVideoAdShowFailed(scene, error);
                    return;
                }
                shown.onRewardedVideoAdShowed(scene);
                shown.onRewardedVideoAdStarted(scene);
                shown.onRewardedVideoAdClicked(scene);
                shown.onRewardedVideoAdEnded(scene);
                shown.onRewardedVideoAdRewarded(scene);
                shown.onRewardedVideoAdClosed(scene);
            }
        });
    }
}
