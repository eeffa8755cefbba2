// Stand-in for the Facebook Audience Network SDK (the SDK is a client of ad services that can't be reached here):
// loads a rewarded video for a placement and shows it as one session: impression, clicked,
// completed (the reward), closed. Not loaded afterwards.
package com.facebook.ads;

import android.content.Context;

import standin.StandIn;

public class RewardedVideoAd implements Ad {

    private final String placementId;
    private volatile RewardedVideoAdListener listener;
    private volatile boolean loaded;
    private volatile boolean destroyed;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    /** A blank placement id is refused as invalid. */
    public void loadAd(RewardedVideoLoadAdConfig config) {
        listener = config.listener;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener listener = RewardedVideoAd.this.listener;
                if (listener == null) {
                    return;
                }
                AdError error = AdError.checkRequest(placementId);
                if (error != null) {
                    listener.onError(RewardedVideoAd.this, error);
                    return;
                }
                loaded = true;
                listener.onAdLoaded(RewardedVideoAd.this);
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
                RewardedVideoAdListener listener = RewardedVideoAd.this.listener;
                if (listener == null) {
                    return;
                }
                listener.onLoggingImpression(RewardedVideoAd.this);
                listener.onAdClicked(RewardedVideoAd.this);
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoClosed();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }

    public static class RewardedVideoAdLoadConfigBuilder {

        private RewardedVideoAdListener listener;

        RewardedVideoAdLoadConfigBuilder() {
        }

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(listener);
        }
    }

    public static class RewardedVideoLoadAdConfig {

        final RewardedVideoAdListener listener;

        RewardedVideoLoadAdConfig(RewardedVideoAdListener listener) {
            this.listener = listener;
        }
    }
}
