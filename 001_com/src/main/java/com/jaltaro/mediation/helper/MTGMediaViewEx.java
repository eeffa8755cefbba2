/*
 * Media view whose onWindowVisibilityChanged override is empty and skips super, so MTGMediaView's
 * own handling never runs on window visibility changes.
 */
package com.jaltaro.mediation.helper;

import android.content.Context;
import android.util.AttributeSet;

import com.mintegral.msdk.nativex.view.MTGMediaView;

public class MTGMediaViewEx extends MTGMediaView {
    public MTGMediaViewEx(Context context) {
        super(context);
    }

    public MTGMediaViewEx(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    protected void onWindowVisibilityChanged(int visibility) { }
}
