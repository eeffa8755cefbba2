// Stand-in for the Facebook Audience Network SDK (the SDK is a client of ad services that can't be reached here):
// a native ad for a placement; see NativeAdBase.
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }
}
