// Stand-in for the AdColony SDK (the SDK is a client of ad services that can't be reached here): a
// loaded banner of the requested size; it opens (its impression) when attached to a window and
// reports its click when clicked, to the listener of its request.
package com.adcolony.sdk;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import standin.StandIn;

public class AdColonyAdView extends FrameLayout {

    private volatile AdColonyAdViewListener listener;

    AdColonyAdView(Context context, AdColonyAdSize size, AdColonyAdViewListener listener) {
        super(context);
        this.listener = listener;
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(Math.round(size.width * density), Math.round(size.height * density)));
        StandIn.whenAttached(this, new Runnable() {
            @Override
            public void run() {
                AdColonyAdViewListener l = AdColonyAdView.this.listener;
                if (l != null) {
                    l.onOpened(AdColonyAdView.this);
                }
            }
        });
    }

    @Override
    public boolean performClick() {
        final AdColonyAdViewListener l = listener;
        if (l != null) {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    l.onClicked(AdColonyAdView.this);
                }
            });
        }
        return super.performClick();
    }

    /** No more events after this. */
    public boolean destroy() {
        listener = null;
        return true;
    }
}
