// Stand-in for the TopOn SDK (the SDK is a client of ad services that can't be reached here): one native
// ad, made from the request; rendered in an ATNativeAdView, it gives its impression when the view is
// attached to a window and its click when the view is clicked.
package com.anythink.nativead.api;

import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;

import standin.StandIn;

public class NativeAd {

    private final String placementId;
    private ATNativeEventListener listener;

    NativeAd(String placementId) {
        this.placementId = placementId;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.listener = listener;
    }

    /** Lays the ad out in the app's view and follows that view. */
    public void renderAdView(final ATNativeAdView view) {
        TextView title = new TextView(view.getContext());
        title.setText(toString());
        view.addView(title);
        view.nativeAd = this;
        StandIn.whenAttached(view, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdImpressed(view, new ATAdInfo(placementId));
                }
            }
        });
    }

    void clicked(ATNativeAdView view) {
        if (listener != null) {
            listener.onAdClicked(view, new ATAdInfo(placementId));
        }
    }

    @Override
    public String toString() {
        return "TopOn native ad " + placementId;
    }
}
