// Stand-in for the Facebook Audience Network SDK (the SDK is a client of ad services that can't be reached here):
// a banner view of the requested size; its impression comes when it is attached, its click when it
// is clicked.
package com.facebook.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import standin.StandIn;

/**
 * Imitates the SDK's banner without any network request: any non-blank placement id loads through
 * a posted callback, the view sizes itself to the AdSize in dp, and the impression follows
 * attachment while a click comes from performClick, whereas the real SDK fetches an ad from its
 * servers and can fail to fill.
 */
public class AdView extends FrameLayout implements Ad {

    private final String placementId;
    private final AdSize size;
    private volatile AdListener listener;
    private volatile boolean loaded;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
        this.size = size;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    /** Loads once, with no refresh; a blank placement id is refused as invalid. */
    public void loadAd(AdViewLoadConfig config) {
        listener = config.listener;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = AdView.this.listener;
                if (listener == null) {
                    return;
                }
                AdError error = AdError.checkRequest(placementId);
                if (error != null) {
                    listener.onError(AdView.this, error);
                    return;
                }
                float density = getResources().getDisplayMetrics().density;
                setLayoutParams(new ViewGroup.LayoutParams(Math.round(size.width * density), Math.round(size.height * density)));
                loaded = true;
                listener.onAdLoaded(AdView.this);
                StandIn.whenAttached(AdView.this, new Runnable() {
                    @Override
                    public void run() {
                        AdListener listener = AdView.this.listener;
                        if (listener != null) {
                            listener.onLoggingImpression(AdView.this);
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
                    AdListener listener = AdView.this.listener;
                    if (listener != null) {
                        listener.onAdClicked(AdView.this);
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

    public static class AdViewLoadConfigBuilder {

        private AdListener listener;

        AdViewLoadConfigBuilder() {
        }

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }

    public static class AdViewLoadConfig {

        final AdListener listener;

        AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }
}
