// Stand-in for the TopOn SDK (the SDK is a client of ad services that can't be reached here): a banner
// view for a unit (a blank unit id is refused as an invalid request), as wide as the local extra
// "adaptive_width" asks (pixels) and 50dp high; its impression comes when it is attached, its click
// when it is clicked.
package com.anythink.banner.api;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.Map;

import standin.StandIn;

public class ATBannerView extends FrameLayout {

    private String unitId;
    private ATBannerListener listener;
    private Map<String, Object> localExtra;
    private boolean loaded;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    /** Loads once, with no refresh. */
    public void loadAd() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (unitId == null || unitId.trim().isEmpty()) {
                    listener.onBannerFailed(new AdError("invalid_request", "unit id is empty"));
                    return;
                }
                Object width = localExtra == null ? null : localExtra.get("adaptive_width");
                int height = (int) (50 * getResources().getDisplayMetrics().density);
                setLayoutParams(new ViewGroup.LayoutParams(width instanceof Integer ? (Integer) width : ViewGroup.LayoutParams.MATCH_PARENT, height));
                loaded = true;
                listener.onBannerLoaded();
                StandIn.whenAttached(ATBannerView.this, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onBannerShow(new ATAdInfo(unitId));
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean performClick() {
        if (loaded && listener != null) {
            listener.onBannerClicked(new ATAdInfo(unitId));
        }
        return super.performClick();
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
