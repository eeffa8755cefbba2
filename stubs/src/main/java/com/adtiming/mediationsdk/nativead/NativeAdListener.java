// Stand-in for the AdTiming SDK (the SDK is a client of ad services that can't be reached here): the native listener.
package com.adtiming.mediationsdk.nativead;

public interface NativeAdListener {
    void onAdReady(AdInfo info);

    void onAdFailed(String message);

    void onAdClicked();
}
