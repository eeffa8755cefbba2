// Stand-in for the Facebook Audience Network SDK (the SDK is a client of ad services that can't be reached here):
// the listener of a load and of the ad's impression and click.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
