// Stand-in for the AdTiming SDK (the SDK is a client of ad services that can't be reached here): the banner listener.
package com.adtiming.mediationsdk.banner;

import android.view.View;

public interface BannerAdListener {
    void onAdReady(View view);

    void onAdFailed(String message);

    void onAdClicked();
}
