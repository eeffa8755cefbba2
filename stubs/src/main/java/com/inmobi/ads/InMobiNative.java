// Stand-in for the InMobi SDK (the SDK is a client of ad services that can't be reached here): loads
// one native ad for a placement id (above 0); its primary view gives the impression when attached,
// and a reported click gives the click.
package com.inmobi.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.NativeAdEventListener;

import standin.StandIn;

public class InMobiNative {

    private final Context context;
    private final long placementId;
    private NativeAdEventListener listener;
    private boolean loaded;
    private boolean impressed;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (placementId <= 0) {
                    listener.onAdLoadFailed(InMobiNative.this, InMobiAdRequestStatus.invalidPlacement(placementId));
                    return;
                }
                loaded = true;
                listener.onAdLoadSucceeded(InMobiNative.this, new AdMetaInfo());
            }
        });
    }

    public String getAdTitle() {
        return "InMobi ad " + placementId;
    }

    public String getAdDescription() {
        return "Native ad for placement " + placementId;
    }

    public String getAdIconUrl() {
        return "https://ads.invalid/inmobi/" + placementId + "/icon.png";
    }

    public String getAdCtaText() {
        return "Install";
    }

    /** A new view of the given width (convertView is not reused); null before the ad has loaded. */
    public View getPrimaryViewOfWidth(View convertView, ViewGroup parent, int width) {
        if (!loaded) {
            return null;
        }
        FrameLayout view = new FrameLayout(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, width * 9 / 16));
        StandIn.whenAttached(view, new Runnable() {
            @Override
            public void run() {
                if (listener != null && !impressed) {
                    impressed = true;
                    listener.onAdImpressed(InMobiNative.this);
                }
            }
        });
        return view;
    }

    public void reportAdClickAndOpenLandingPage() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && loaded) {
                    listener.onAdClicked(InMobiNative.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
