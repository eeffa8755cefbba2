// Replacement of the host mediation framework (not served anywhere): a loaded rewarded ad, shown once.
package com.ushareit.ads.base;

public interface IRewardAdWrapper {

    Object getTrackingAd();

    void show();

    void destroy();

    boolean isValid();

    String getPrefix();
}
