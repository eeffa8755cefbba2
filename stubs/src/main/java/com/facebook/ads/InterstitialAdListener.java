// Stand-in for the Facebook Audience Network SDK (the SDK is a client of ad services that can't be reached here):
// the interstitial's listener.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
