// Stand-in for the AppLovin SDK (the SDK is a client of ad services that can't be reached here): a banner
// size; BANNER, the only one here, is 320x50 dp.
package com.applovin.sdk;

public class AppLovinAdSize {

    public static final AppLovinAdSize BANNER = new AppLovinAdSize();

    private AppLovinAdSize() {
    }
}
