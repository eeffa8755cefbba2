// Replacement of the host mediation framework (not served anywhere): a loaded banner.
package com.ushareit.ads.base;

import android.view.View;

public interface IBannerAdWrapper {

    View getAdView();

    void destroy();
}
