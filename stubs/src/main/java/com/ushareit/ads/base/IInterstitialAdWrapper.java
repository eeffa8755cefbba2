// Replacement of the host mediation framework (not served anywhere): a loaded interstitial, shown once.
package com.ushareit.ads.base;

public interface IInterstitialAdWrapper {

    Object getTrackingAd();

    void show();

    void destroy();

    boolean isValid();

    String getPrefix();
}
