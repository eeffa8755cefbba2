// Stand-in for the Facebook Audience Network SDK (the SDK is a client of ad services that can't be reached here):
// what the native ad and the native banner share: a load for a placement, the ad's texts made from
// it, and a registered view that gives the impression once attached and the click when clicked.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandIn;

/**
 * Imitates native ad loading without any network request: any non-blank placement id loads, and
 * onMediaDownloaded follows onAdLoaded at once only when MediaCacheFlag.ALL was set, whereas the
 * real SDK fetches the ad and its media from its servers. A registered view reports the impression
 * once attached and a click from each click view, and only while it is still the registered one.
 */
public abstract class NativeAdBase implements Ad {

    public enum MediaCacheFlag { ALL }

    private final String placementId;
    private volatile NativeAdListener listener;
    private volatile boolean loaded;
    private View registeredView;
    private final List<View> clickViews = new ArrayList<>();

    NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    /** A blank placement id is refused as invalid; the media comes with the ad when asked for. */
    public void loadAd(final NativeLoadAdConfig config) {
        listener = config.listener;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                NativeAdListener listener = NativeAdBase.this.listener;
                if (listener == null) {
                    return;
                }
                AdError error = AdError.checkRequest(placementId);
                if (error != null) {
                    listener.onError(NativeAdBase.this, error);
                    return;
                }
                loaded = true;
                listener.onAdLoaded(NativeAdBase.this);
                if (config.mediaCacheFlag == MediaCacheFlag.ALL) {
                    listener.onMediaDownloaded(NativeAdBase.this);
                }
            }
        });
    }

    /**
     * The stub returns a fixed text built from the placement id, unlike the real SDK, which
     * returns the advertiser's headline from the served ad, as the body text and call to action
     * also do there.
     */
    public String getAdHeadline() {
        return "Audience Network ad " + placementId;
    }

    public String getAdBodyText() {
        return "Native ad for placement " + placementId;
    }

    public String getAdCallToAction() {
        return "Learn More";
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView) {
        registerViewForInteraction(view, mediaView, iconView, Collections.singletonList(view));
    }

    /** view gives the impression once it is attached, clickViews the click. */
    public void registerViewForInteraction(final View view, MediaView mediaView, MediaView iconView, List<View> clickViews) {
        unregisterView();
        if (!loaded || view == null) {
            return;
        }
        registeredView = view;
        StandIn.whenAttached(view, new Runnable() {
            @Override
            public void run() {
                NativeAdListener listener = NativeAdBase.this.listener;
                if (registeredView == view && listener != null) {
                    listener.onLoggingImpression(NativeAdBase.this);
                }
            }
        });
        for (View clickView : clickViews) {
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StandIn.post(new Runnable() {
                        @Override
                        public void run() {
                            NativeAdListener listener = NativeAdBase.this.listener;
                            if (registeredView == view && listener != null) {
                                listener.onAdClicked(NativeAdBase.this);
                            }
                        }
                    });
                }
            });
            this.clickViews.add(clickView);
        }
    }

    public void unregisterView() {
        for (View clickView : clickViews) {
            clickView.setOnClickListener(null);
        }
        clickViews.clear();
        registeredView = null;
    }

    public void destroy() {
        unregisterView();
        listener = null;
        loaded = false;
    }

    public static class NativeAdLoadConfigBuilder {

        private NativeAdListener listener;
        private MediaCacheFlag mediaCacheFlag;

        NativeAdLoadConfigBuilder() {
        }

        public NativeAdLoadConfigBuilder withMediaCacheFlag(MediaCacheFlag mediaCacheFlag) {
            this.mediaCacheFlag = mediaCacheFlag;
            return this;
        }

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener, mediaCacheFlag);
        }
    }

    public static class NativeLoadAdConfig {

        final NativeAdListener listener;
        final MediaCacheFlag mediaCacheFlag;

        NativeLoadAdConfig(NativeAdListener listener, MediaCacheFlag mediaCacheFlag) {
            this.listener = listener;
            this.mediaCacheFlag = mediaCacheFlag;
        }
    }
}
