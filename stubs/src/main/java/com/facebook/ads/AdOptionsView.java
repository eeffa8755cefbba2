// Stand-in for the Facebook Audience Network SDK (the SDK is a client of ad services that can't be reached here):
// the small options icon a native ad carries in its layout.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {

    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout adLayout) {
        super(context);
    }

    public void setIconSizeDp(int sizeDp) {
        int size = Math.round(sizeDp * getResources().getDisplayMetrics().density);
        setMinimumWidth(size);
        setMinimumHeight(size);
    }
}
