// Stand-in for the Facebook Audience Network SDK (the SDK is a client of ad services that can't be reached here):
// loads an interstitial for a placement and shows it as one session: displayed (and its impression
// logged), clicked, dismissed. Not loaded afterwards.
package com.facebook.ads;

import android.content.Context;

import standin.StandIn;

public class InterstitialAd implements Ad {

    private final String placementId;
    private volatile InterstitialAdListener listener;
    private volatile boolean loaded;
    private volatile boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    /** A blank placement id is refused as invalid. */
    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdListener listener = InterstitialAd.this.listener;
                if (listener == null) {
                    return;
                }
                AdError error = AdError.checkRequest(placementId);
                if (error != null) {
                    listener.onError(InterstitialAd.this, error);
                    return;
                }
                loaded = true;
                listener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    /** Shows the loaded ad once; without one it does nothing. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdListener listener = InterstitialAd.this.listener;
                if (listener == null) {
                    return;
                }
                listener.onInterstitialDisplayed(InterstitialAd.this);
                listener.onLoggingImpression(InterstitialAd.this);
                listener.onAdClicked(InterstitialAd.this);
                listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }

    public static class InterstitialAdLoadConfigBuilder {

        private InterstitialAdListener listener;

        InterstitialAdLoadConfigBuilder() {
        }

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }

    public static class InterstitialLoadAdConfig {

        final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
