// Stand-in for the MoPub SDK (the SDK is a client of ad services that can't be reached here): a native ad
// made of texts and image urls, made from the request's ad unit id.
package com.mopub.nativeads;

public class StaticNativeAd extends BaseNativeAd {

    private final String adUnitId;

    StaticNativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getTitle() {
        return "MoPub ad " + adUnitId;
    }

    public String getText() {
        return "Native ad for ad unit " + adUnitId;
    }

    public String getIconImageUrl() {
        return "https://ads.invalid/mopub/" + adUnitId + "/icon.png";
    }

    public String getMainImageUrl() {
        return "https://ads.invalid/mopub/" + adUnitId + "/main.png";
    }

    public String getCallToAction() {
        return "Learn More";
    }
}
