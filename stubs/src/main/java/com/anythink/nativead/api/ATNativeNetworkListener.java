// Stand-in for the TopOn SDK (the SDK is a client of ad services that can't be reached here): the native
// request's listener.
package com.anythink.nativead.api;

import com.anythink.core.api.AdError;

public interface ATNativeNetworkListener {
    void onNativeAdLoaded();

    void onNativeAdLoadFail(AdError error);
}
