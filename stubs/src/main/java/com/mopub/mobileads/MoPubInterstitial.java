// Stand-in for the MoPub SDK (the SDK is a client of ad services that can't be reached here): loads an
// interstitial for an ad unit and shows it as one session: shown, clicked, dismissed.
package com.mopub.mobileads;

import android.app.Activity;
import android.text.TextUtils;

import standin.StandIn;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final String adUnitId;
    private volatile InterstitialAdListener listener;
    private volatile boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setKeywords(String keywords) {
    }

    /** A request without an ad unit id is refused as invalid. */
    public void load() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdListener l = listener;
                if (l == null) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    l.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                    return;
                }
                ready = true;
                l.onInterstitialLoaded(MoPubInterstitial.this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows a ready ad once; otherwise does nothing. */
    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                InterstitialAdListener l = listener;
                if (l == null) {
                    return;
                }
                l.onInterstitialShown(MoPubInterstitial.this);
                l.onInterstitialClicked(MoPubInterstitial.this);
                l.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
