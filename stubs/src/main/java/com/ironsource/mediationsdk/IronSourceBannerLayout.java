// Stand-in for the IronSource SDK (the SDK is a client of ad services that can't be reached here): a banner view of
// the requested size on an Activity; its impression (onBannerAdScreenPresented) comes when it is
// attached, its click when it is clicked.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

import standin.StandIn;

public class IronSourceBannerLayout extends FrameLayout {

    private BannerListener listener;
    private boolean loaded;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams((int) (size.width * density), (int) (size.height * density)));
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    /** Loads once, with no refresh; an empty placement id is refused as an invalid request. */
    void load(final String placementId) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    listener.onBannerAdLoadFailed(IronSource.invalidRequest());
                    return;
                }
                loaded = true;
                listener.onBannerAdLoaded();
                StandIn.whenAttached(IronSourceBannerLayout.this, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onBannerAdScreenPresented();
                        }
                    }
                });
            }
        });
    }

    /** Lets go of the listener: a destroyed banner reports nothing more. */
    void destroy() {
        listener = null;
        loaded = false;
    }

    @Override
    public boolean performClick() {
        final BannerListener clicked = listener;
        if (loaded && clicked != null) {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    clicked.onBannerAdClicked();
                }
            });
        }
        return super.performClick();
    }
}
