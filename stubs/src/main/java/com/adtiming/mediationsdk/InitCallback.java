// Stand-in for the AdTiming SDK (the SDK is a client of ad services that can't be reached here): the start-up result.
package com.adtiming.mediationsdk;

import com.adtiming.mediationsdk.utils.error.AdTimingError;

public interface InitCallback {
    void onSuccess();

    void onError(AdTimingError error);
}
