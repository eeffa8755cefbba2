// Stand-in for the AdColony SDK (the SDK is a client of ad services that can't be reached here): a
// loaded full-screen ad of a zone. Its show is one session on the main looper: opened, clicked,
// rewarded (a rewarded ad, to the reward listener set), closed; it can't be shown again. An ad
// destroyed before its session runs is closed before the video's end: its reward is not earned.
package com.adcolony.sdk;

import standin.StandIn;

public class AdColonyInterstitial {

    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private final boolean rewarded;
    private volatile boolean shown;
    private volatile boolean destroyed;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener, boolean rewarded) {
        this.zoneId = zoneId;
        this.listener = listener;
        this.rewarded = rewarded;
    }

    public boolean show() {
        if (shown || destroyed) {
            return false;
        }
        shown = true;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onOpened(AdColonyInterstitial.this);
                listener.onClicked(AdColonyInterstitial.this);
                AdColonyRewardListener rewardListener = AdColony.rewardListener;
                if (rewarded && rewardListener != null) {
                    rewardListener.onReward(new AdColonyReward("reward", 1, !destroyed));
                }
                listener.onClosed(AdColonyInterstitial.this);
            }
        });
        return true;
    }

    public boolean isExpired() {
        return destroyed;
    }

    public boolean destroy() {
        destroyed = true;
        return true;
    }

    @Override
    public String toString() {
        return "AdColonyInterstitial{zone=" + zoneId + (rewarded ? ", rewarded" : "") + "}";
    }
}
