// Stand-in for the AppLovin SDK (the SDK is a client of ad services that can't be reached here): the click listener.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
