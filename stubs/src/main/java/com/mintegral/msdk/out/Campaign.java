// Stand-in for the Mintegral SDK (the SDK is a client of ad services that can't be reached here): one native ad, made from the request.
package com.mintegral.msdk.out;

public class Campaign {

    private final String placementId;
    private final String unitId;

    Campaign(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public String getAppName() {
        return "Mintegral ad " + placementId + "-" + unitId;
    }

    public String getAppDesc() {
        return "Native ad for unit " + unitId;
    }

    public String getIconUrl() {
        return "https://ads.invalid/mintegral/" + unitId + "/icon.png";
    }

    public String getImageUrl() {
        return "https://ads.invalid/mintegral/" + unitId + "/image.png";
    }

    public String getAdCall() {
        return "Install";
    }
}
