// Stand-in for the Fyber SDK (the SDK is a client of ad services that can't be reached here): shows a
// 320x50 banner in the app's container; its impression comes when the container is attached to a
// window, its click when the container is clicked.
package com.fyber.inneractive.sdk.external;

import android.view.View;
import android.view.ViewGroup;

import standin.StandIn;

public class InneractiveAdViewUnitController extends InneractiveUnitController {

    private InneractiveAdViewEventsListener listener;

    public InneractiveAdViewUnitController() {
    }

    public void setEventsListener(InneractiveAdViewEventsListener listener) {
        this.listener = listener;
    }

    /** Puts the loaded ad into the container, which takes the ad's size unless it has one. */
    public void bindView(ViewGroup container) {
        float density = container.getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams size = new ViewGroup.LayoutParams(Math.round(320 * density), Math.round(50 * density));
        View ad = new View(container.getContext());
        ad.setContentDescription("ad of spot " + spot.request.spotId);
        container.addView(ad, size);
        if (container.getLayoutParams() == null) {
            container.setLayoutParams(new ViewGroup.LayoutParams(size));
        }
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !spot.destroyed) {
                    listener.onAdClicked(spot);
                }
            }
        });
        StandIn.whenAttached(container, new Runnable() {
            @Override
            public void run() {
                if (listener != null && !spot.destroyed) {
                    listener.onAdImpression(spot);
                }
            }
        });
    }
}
