// Stand-in for the TopOn SDK (the SDK is a client of ad services that can't be reached here): loads a
// rewarded video for a placement (a blank id is refused as an invalid request) and shows it as one
// session: play started, clicked, play ended, rewarded, closed.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import standin.StandIn;

public class ATRewardVideoAd {

    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (placementId == null || placementId.trim().isEmpty()) {
                    listener.onRewardedVideoAdFailed(new AdError("invalid_request", "placement id is empty"));
                    return;
                }
                ready = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        show();
    }

    public void show() {
        final boolean wasReady = ready;
        ready = false;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                ATAdInfo info = new ATAdInfo(placementId);
                if (!wasReady) {
                    listener.onRewardedVideoAdPlayFailed(new AdError("not_ready", "no ad ready to show"), info);
                    return;
                }
                listener.onRewardedVideoAdPlayStart(info);
                listener.onRewardedVideoAdPlayClicked(info);
                listener.onRewardedVideoAdPlayEnd(info);
                listener.onReward(info);
                listener.onRewardedVideoAdClosed(info);
            }
        });
    }
}
