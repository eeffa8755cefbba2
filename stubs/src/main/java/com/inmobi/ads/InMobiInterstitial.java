// Stand-in for the InMobi SDK (the SDK is a client of ad services that can't be reached here): loads
// a full-screen ad for a placement id (above 0), interstitial or rewarded, and shows it as one
// session: will display, displayed, clicked, rewards unlocked, dismissed.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;

import standin.StandIn;

public class InMobiInterstitial {

    private final long placementId;
    private final InterstitialAdEventListener listener;
    private AdMetaInfo metaInfo;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (placementId <= 0) {
                    listener.onAdLoadFailed(InMobiInterstitial.this, InMobiAdRequestStatus.invalidPlacement(placementId));
                    return;
                }
                metaInfo = new AdMetaInfo();
                listener.onAdLoadSucceeded(InMobiInterstitial.this, metaInfo);
            }
        });
    }

    /** Shows the loaded ad once; without one the display fails. */
    public void show() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (metaInfo == null) {
                    listener.onAdDisplayFailed(InMobiInterstitial.this);
                    return;
                }
                AdMetaInfo shown = metaInfo;
                metaInfo = null;
                listener.onAdWillDisplay(InMobiInterstitial.this);
                listener.onAdDisplayed(InMobiInterstitial.this, shown);
                listener.onAdClicked(InMobiInterstitial.this, new HashMap<Object, Object>());
                listener.onRewardsUnlocked(InMobiInterstitial.this, new HashMap<Object, Object>());
                listener.onAdDismissed(InMobiInterstitial.this);
            }
        });
    }
}
