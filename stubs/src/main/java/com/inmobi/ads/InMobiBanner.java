// Stand-in for the InMobi SDK (the SDK is a client of ad services that can't be reached here): a
// banner view for a placement id (above 0), at the size its layout params give; it loads once,
// with no refresh, gives its impression when attached and its click when clicked.
package com.inmobi.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.HashMap;

import standin.StandIn;

public class InMobiBanner extends FrameLayout {

    private final long placementId;
    private BannerAdEventListener listener;
    private boolean loaded;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setListener(BannerAdEventListener listener) {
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
                    listener.onAdLoadFailed(InMobiBanner.this, InMobiAdRequestStatus.invalidPlacement(placementId));
                    return;
                }
                loaded = true;
                listener.onAdLoadSucceeded(InMobiBanner.this, new AdMetaInfo());
                StandIn.whenAttached(InMobiBanner.this, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdDisplayed(InMobiBanner.this);
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean performClick() {
        if (loaded) {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdClicked(InMobiBanner.this, new HashMap<Object, Object>());
                    }
                }
            });
        }
        return super.performClick();
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
