// Stand-in for the AppLovin SDK (the SDK is a client of ad services that can't be reached here): the display listener.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
