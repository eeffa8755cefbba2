// Stand-in for the Facebook Audience Network SDK (the SDK is a client of ad services that can't be reached here):
// the native ads' listener.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
