// Stand-in for the TopOn SDK (the SDK is a client of ad services that can't be reached here): requests one
// native ad for a placement; a blank placement id is refused as an invalid request.
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.AdError;

import standin.StandIn;

public class ATNative {

    private final String placementId;
    private final ATNativeNetworkListener listener;
    private NativeAd nativeAd;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void makeAdRequest() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.trim().isEmpty()) {
                    listener.onNativeAdLoadFail(new AdError("invalid_request", "placement id is empty"));
                    return;
                }
                nativeAd = new NativeAd(placementId);
                listener.onNativeAdLoaded();
            }
        });
    }

    /** The ad the last request loaded, null before. */
    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
