// Stand-in for the AppLovin SDK (the SDK is a client of ad services that can't be reached here): the native
// load listener.
package com.applovin.nativeAds;

import java.util.List;

public interface AppLovinNativeAdLoadListener {
    void onNativeAdsLoaded(List<AppLovinNativeAd> ads);

    void onNativeAdsFailedToLoad(int errorCode);
}
