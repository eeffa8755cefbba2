// Stand-in for the TopOn SDK (the SDK is a client of ad services that can't be reached here): the view the
// app shows a native ad in; a click on it is the ad's click.
package com.anythink.nativead.api;

import android.content.Context;
import android.widget.FrameLayout;

public class ATNativeAdView extends FrameLayout {

    NativeAd nativeAd;

    public ATNativeAdView(Context context) {
        super(context);
    }

    @Override
    public boolean performClick() {
        if (nativeAd != null) {
            nativeAd.clicked(this);
        }
        return super.performClick();
    }
}
