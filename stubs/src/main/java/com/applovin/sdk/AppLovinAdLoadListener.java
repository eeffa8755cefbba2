// Stand-in for the AppLovin SDK (the SDK is a client of ad services that can't be reached here): the load listener.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
