// Stand-in for the Mintegral SDK (the SDK is a client of ad services that can't be reached here): a banner view of
// the requested size; its impression comes when it is attached, its click when it is clicked.
package com.mintegral.msdk.out;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import standin.StandIn;

public class MTGBannerView extends FrameLayout {

    private BannerSize size;
    private String unitId;
    private BannerAdListener listener;
    private boolean loaded;

    public MTGBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.size = size;
        this.unitId = unitId;
    }

    public void setAllowShowCloseBtn(boolean allow) {
    }

    public void setRefreshTime(int seconds) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /** Loads once, with no refresh; a request without a unit id is refused as invalid. */
    public void load() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(unitId)) {
                    listener.onLoadFailed("EXCEPTION_UNIT_ID_EMPTY");
                    return;
                }
                float density = getResources().getDisplayMetrics().density;
                setLayoutParams(new ViewGroup.LayoutParams((int) (size.width * density), (int) (size.height * density)));
                loaded = true;
                listener.onLoadSuccessed();
                StandIn.whenAttached(MTGBannerView.this, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLogImpression();
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean performClick() {
        if (loaded && listener != null) {
            listener.onClick();
        }
        return super.performClick();
    }

    public void release() {
        listener = null;
    }
}
