// Stand-in for the Mintegral SDK (the SDK is a client of ad services that can't be reached here): the native ad's
// media view.
package com.mintegral.msdk.nativex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mintegral.msdk.out.Campaign;

public class MTGMediaView extends FrameLayout {

    private Campaign campaign;

    public MTGMediaView(Context context) {
        super(context);
    }

    public MTGMediaView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setIsAllowFullScreen(boolean allow) {
    }

    public void setNativeAd(Campaign campaign) {
        this.campaign = campaign;
    }

    public void destory() {
        campaign = null;
    }
}
