// Stand-in for the AppLovin SDK (the SDK is a client of ad services that can't be reached here): one native ad,
// handed to the app as it is.
package com.applovin.nativeAds;

public interface AppLovinNativeAd {
}
