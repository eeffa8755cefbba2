// Stand-in for the TopOn SDK (the SDK is a client of ad services that can't be reached here): what the
// SDK tells of the ad an event is about.
package com.anythink.core.api;

public class ATAdInfo {

    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placementId=" + placementId + "}";
    }
}
