// Stand-in for the AdColony SDK (the SDK is a client of ad services that can't be reached here): what
// a banner request hears: its result, then the banner's events.
package com.adcolony.sdk;

public abstract class AdColonyAdViewListener {

    public abstract void onRequestFilled(AdColonyAdView ad);

    public void onRequestNotFilled(AdColonyZone zone) {
    }

    public void onOpened(AdColonyAdView ad) {
    }

    public void onClosed(AdColonyAdView ad) {
    }

    public void onClicked(AdColonyAdView ad) {
    }

    public void onLeftApplication(AdColonyAdView ad) {
    }
}
