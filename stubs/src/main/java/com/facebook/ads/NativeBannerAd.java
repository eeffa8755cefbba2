// Stand-in for the Facebook Audience Network SDK (the SDK is a client of ad services that can't be reached here):
// a native banner ad for a placement, laid out by the app; see NativeAdBase.
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }
}
