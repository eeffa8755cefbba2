// Stand-in for the AppLovin SDK (the SDK is a client of ad services that can't be reached here): one loaded ad.
package com.applovin.sdk;

public interface AppLovinAd {
}
