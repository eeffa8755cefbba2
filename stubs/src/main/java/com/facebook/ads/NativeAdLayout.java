// Stand-in for the Facebook Audience Network SDK (the SDK is a client of ad services that can't be reached here):
// the container a native ad's view is laid out in.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context) {
        super(context);
    }
}
