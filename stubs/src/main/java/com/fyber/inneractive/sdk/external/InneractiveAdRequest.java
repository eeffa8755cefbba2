// Stand-in for the Fyber SDK (the SDK is a client of ad services that can't be reached here): an ad
// request for a spot id.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdRequest {

    final String spotId;
    private String keywords;

    public InneractiveAdRequest(String spotId) {
        this.spotId = spotId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }
}
