// Stand-in for the AppLovin SDK (the SDK is a client of ad services that can't be reached here): a banner view
// for a zone id that loads through the SDK's ad service and takes the banner's size; its
// impression comes when it is attached, its click when it is clicked.
package com.applovin.adview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import standin.StandIn;

public class AppLovinAdView extends FrameLayout {

    private final String zoneId;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAd ad;

    /** BANNER, the only size, is 320x50 dp. */
    public AppLovinAdView(AppLovinAdSize size, String zoneId, Context context) {
        super(context);
        this.zoneId = zoneId;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    /** Nothing here opens full screen or leaves the app. */
    public void setAdViewEventListener(AppLovinAdViewEventListener listener) {
    }

    public void loadNextAd() {
        AppLovinSdk.getInstance(getContext()).getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(final AppLovinAd received) {
                float density = getResources().getDisplayMetrics().density;
                setLayoutParams(new ViewGroup.LayoutParams((int) (320 * density), (int) (50 * density)));
                ad = received;
                if (loadListener != null) {
                    loadListener.adReceived(received);
                }
                StandIn.whenAttached(AppLovinAdView.this, new Runnable() {
                    @Override
                    public void run() {
                        if (displayListener != null && ad == received) {
                            displayListener.adDisplayed(received);
                        }
                    }
                });
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (loadListener != null) {
                    loadListener.failedToReceiveAd(errorCode);
                }
            }
        });
    }

    @Override
    public boolean performClick() {
        if (ad != null && clickListener != null) {
            clickListener.adClicked(ad);
        }
        return super.performClick();
    }

    public void destroy() {
        ad = null;
        loadListener = null;
        displayListener = null;
        clickListener = null;
    }
}
