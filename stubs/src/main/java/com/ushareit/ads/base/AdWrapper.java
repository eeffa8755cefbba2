// Replacement of the host mediation framework (not served anywhere): a loaded ad as the host keeps
// it, with the request it answers and the time after which it may no longer be shown.
package com.ushareit.ads.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdWrapper {

    private final AdInfo mAdInfo;
    private final Object mAd;
    private final String mKeyword;
    private final long mExpireAt;
    private final Map<String, Object> mExtras = new ConcurrentHashMap<>();

    public AdWrapper(AdInfo adInfo, long expiredDuration, Object ad, String keyword) {
        mAdInfo = adInfo;
        mAd = ad;
        mKeyword = keyword;
        mExpireAt = System.currentTimeMillis() + expiredDuration;
    }

    public AdInfo getAdInfo() {
        return mAdInfo;
    }

    public Object getAd() {
        return mAd;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > mExpireAt;
    }

    public void putExtra(String key, Object value) {
        if (value != null) {
            mExtras.put(key, value);
        }
    }

    /**
     * The object a loader names when it reports an impression, a click or an extra event for
     * this ad.
     */
    Object getTrackingObject() {
        if (mAd instanceof IBannerAdWrapper) {
            return ((IBannerAdWrapper) mAd).getAdView();
        }
        if (mAd instanceof IInterstitialAdWrapper) {
            return ((IInterstitialAdWrapper) mAd).getTrackingAd();
        }
        if (mAd instanceof IRewardAdWrapper) {
            return ((IRewardAdWrapper) mAd).getTrackingAd();
        }
        if (mAd instanceof com.san.ads.CustomNativeAd) {
            return ((com.san.ads.CustomNativeAd) mAd).getNativeAd();
        }
        return mAd;
    }
}
