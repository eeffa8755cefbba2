// Stand-in for the MoPub SDK (the SDK is a client of ad services that can't be reached here): a banner view
// of the requested size, loaded once for an ad unit; its click comes when it is clicked (the banner
// listener has no impression callback).
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import standin.StandIn;

public class MoPubView extends FrameLayout {

    public enum MoPubAdSize {
        HEIGHT_50(320, 50), HEIGHT_250(300, 250);

        final int width;
        final int height;

        MoPubAdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private MoPubAdSize adSize = MoPubAdSize.HEIGHT_50;
    private BannerAdListener listener;
    private boolean loaded;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /** This stand-in never refreshes a banner. */
    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setKeywords(String keywords) {
    }

    public void setAdSize(MoPubAdSize adSize) {
        this.adSize = adSize;
    }

    /** A request without an ad unit id is refused as invalid. */
    public void loadAd() {
        final String unitId = adUnitId;
        final MoPubAdSize size = adSize;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(unitId)) {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                    return;
                }
                float density = getResources().getDisplayMetrics().density;
                setLayoutParams(new ViewGroup.LayoutParams((int) (size.width * density), (int) (size.height * density)));
                loaded = true;
                listener.onBannerLoaded(MoPubView.this);
            }
        });
    }

    @Override
    public boolean performClick() {
        if (loaded && listener != null) {
            listener.onBannerClicked(this);
        }
        return super.performClick();
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
