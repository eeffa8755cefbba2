// Stand-in for the MoPub SDK (the SDK is a client of ad services that can't be reached here): the renderer
// of static native ads.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
