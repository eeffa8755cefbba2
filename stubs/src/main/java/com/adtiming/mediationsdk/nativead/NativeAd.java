// Stand-in for the AdTiming SDK (the SDK is a client of ad services that can't be reached here): loads one native
// ad for a placement; an empty placement id is refused as an invalid request.
package com.adtiming.mediationsdk.nativead;

import android.app.Activity;

import standin.StandIn;

public class NativeAd {

    private final String placementId;
    private NativeAdListener listener;

    public NativeAd(Activity activity, String placementId, NativeAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (placementId == null || placementId.trim().isEmpty()) {
                    listener.onAdFailed("invalid request: empty placement id");
                } else {
                    listener.onAdReady(new AdInfo(placementId));
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
