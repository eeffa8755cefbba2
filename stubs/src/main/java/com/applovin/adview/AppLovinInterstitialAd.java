// Stand-in for the AppLovin SDK (the SDK is a client of ad services that can't be reached here): makes the
// dialog that shows a loaded interstitial as one session: displayed, video played, clicked,
// hidden. It shows each ad once.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashSet;
import java.util.Set;

import standin.StandIn;

/**
 * Ignores the SDK and context; each call makes a new dialog with its own shown set, so another
 * dialog would show the same ad again.
 */
public class AppLovinInterstitialAd {

    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new Dialog();
    }

    private static class Dialog implements AppLovinInterstitialAdDialog {

        private final Set<AppLovinAd> shown = new HashSet<>();
        private AppLovinAdDisplayListener displayListener;
        private AppLovinAdClickListener clickListener;
        private AppLovinAdVideoPlaybackListener videoListener;

        @Override
        public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
            displayListener = listener;
        }

        @Override
        public void setAdClickListener(AppLovinAdClickListener listener) {
            clickListener = listener;
        }

        @Override
        public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
            videoListener = listener;
        }

        @Override
        public void showAndRender(final AppLovinAd ad) {
            if (ad == null || !shown.add(ad)) {
                return;
            }
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    if (displayListener != null) {
                        displayListener.adDisplayed(ad);
                    }
                    if (videoListener != null) {
                        videoListener.videoPlaybackBegan(ad);
                    }
                    // A click is reported in every session, unlike the AppLovin SDK, which calls
                    // adClicked only when the user taps the ad.
                    if (clickListener != null) {
                        clickListener.adClicked(ad);
                    }
                    if (videoListener != null) {
                        videoListener.videoPlaybackEnded(ad, 100, true);
                    }
                    if (displayListener != null) {
                        displayListener.adHidden(ad);
                    }
                }
            });
        }
    }
}
