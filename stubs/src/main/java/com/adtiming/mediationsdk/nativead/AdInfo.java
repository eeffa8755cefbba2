// Stand-in for the AdTiming SDK (the SDK is a client of ad services that can't be reached here): one native ad,
// made from the request.
package com.adtiming.mediationsdk.nativead;

public class AdInfo {

    private final String placementId;

    AdInfo(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String toString() {
        return "AdTiming native ad for placement " + placementId;
    }
}
