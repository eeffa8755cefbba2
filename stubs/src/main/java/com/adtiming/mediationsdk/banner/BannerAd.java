// Stand-in for the AdTiming SDK (the SDK is a client of ad services that can't be reached here): loads a banner
// view of the set size for a placement; the view's click reaches the listener. An empty placement
// id is refused as an invalid request.
package com.adtiming.mediationsdk.banner;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import standin.StandIn;

public class BannerAd {

    private final Activity activity;
    private final String placementId;
    private BannerAdListener listener;
    private AdSize size = AdSize.BANNER;

    public BannerAd(Activity activity, String placementId, BannerAdListener listener) {
        this.activity = activity;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setAdSize(AdSize size) {
        this.size = size;
    }

    public void loadAd() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (placementId == null || placementId.trim().isEmpty()) {
                    listener.onAdFailed("invalid request: empty placement id");
                    return;
                }
                BannerView view = new BannerView();
                float density = activity.getResources().getDisplayMetrics().density;
                view.setLayoutParams(new ViewGroup.LayoutParams((int) (size.getWidth() * density), (int) (size.getHeight() * density)));
                listener.onAdReady(view);
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    /** The banner's view: a click on it reaches the listener. */
    private class BannerView extends FrameLayout {

        BannerView() {
            super(activity);
        }

        @Override
        public boolean performClick() {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }
            });
            return super.performClick();
        }
    }
}
