// Replacement of the host mediation framework (not served anywhere): a loaded native ad, whose
// parts the host lays out in its own view before handing that view to prepare().
package com.san.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public abstract class CustomNativeAd {

    public CustomNativeAd() {
    }

    /** The network's ad object; the loader names it when it reports this ad's events. */
    public abstract Object getNativeAd();

    public abstract String getTitle();

    public abstract String getContent();

    public abstract String getCallToAction();

    public String getIconUrl() {
        return null;
    }

    public String getPosterUrl() {
        return null;
    }

    /** params: the parent ViewGroup and the width in pixels, where the network needs them. */
    public View getAdMediaView(Object... params) {
        return null;
    }

    public View getAdIconView() {
        return null;
    }

    /** When not null, the host puts its ad view inside this container. */
    public ViewGroup getCustomAdContainer() {
        return null;
    }

    public abstract void prepare(View adView, FrameLayout.LayoutParams adChoicesLayoutParams);

    public abstract void prepare(View adView, List<View> clickViews, FrameLayout.LayoutParams adChoicesLayoutParams);

    public abstract void destroy();
}
