// Stand-in for the TopOn SDK (the SDK is a client of ad services that can't be reached here): loads an
// interstitial for a placement (a blank id is refused as an invalid request) and shows it as one
// session: shown, video started, clicked, video ended, closed.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import standin.StandIn;

public class ATInterstitial {

    private final String placementId;
    private ATInterstitialListener listener;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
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
                    listener.onInterstitialAdLoadFail(new AdError("invalid_request", "placement id is empty"));
                    return;
                }
                ready = true;
                listener.onInterstitialAdLoaded();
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
                if (!wasReady) {
                    listener.onInterstitialAdVideoError(new AdError("not_ready", "no ad ready to show"));
                    return;
                }
                ATAdInfo info = new ATAdInfo(placementId);
                listener.onInterstitialAdShow(info);
                listener.onInterstitialAdVideoStart(info);
                listener.onInterstitialAdClicked(info);
                listener.onInterstitialAdVideoEnd(info);
                listener.onInterstitialAdClose(info);
            }
        });
    }
}
