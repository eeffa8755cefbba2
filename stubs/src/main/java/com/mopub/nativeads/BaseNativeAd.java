// Stand-in for the MoPub SDK (the SDK is a client of ad services that can't be reached here): a native ad's
// content; a prepared view gives the impression once attached to a window and the click when clicked.
package com.mopub.nativeads;

import android.view.View;

import standin.StandIn;

public abstract class BaseNativeAd {

    NativeAd nativeAd;
    private volatile boolean destroyed;

    public void prepare(final View view) {
        StandIn.whenAttached(view, new Runnable() {
            @Override
            public void run() {
                NativeAd.MoPubNativeEventListener listener = eventListener();
                if (listener != null) {
                    listener.onImpression(view);
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeAd.MoPubNativeEventListener listener = eventListener();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    private NativeAd.MoPubNativeEventListener eventListener() {
        return destroyed || nativeAd == null ? null : nativeAd.eventListener;
    }
}
