// Stand-in for the AppLovin SDK (the SDK is a client of ad services that can't be reached here): the native ad
// service; a load takes no zone id (the SDK object holds the implementation).
package com.applovin.nativeAds;

public interface AppLovinNativeAdService {
    void loadNextAd(AppLovinNativeAdLoadListener listener);
}
