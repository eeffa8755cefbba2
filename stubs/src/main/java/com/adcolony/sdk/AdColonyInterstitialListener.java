// Stand-in for the AdColony SDK (the SDK is a client of ad services that can't be reached here): what
// an interstitial request hears: its result, then the shown ad's events.
package com.adcolony.sdk;

public abstract class AdColonyInterstitialListener {

    public abstract void onRequestFilled(AdColonyInterstitial ad);

    public void onRequestNotFilled(AdColonyZone zone) {
    }

    public void onOpened(AdColonyInterstitial ad) {
    }

    public void onClicked(AdColonyInterstitial ad) {
    }

    public void onClosed(AdColonyInterstitial ad) {
    }

    public void onExpiring(AdColonyInterstitial ad) {
    }

    public void onIAPEvent(AdColonyInterstitial ad, String productId, int engagementType) {
    }

    public void onLeftApplication(AdColonyInterstitial ad) {
    }
}
