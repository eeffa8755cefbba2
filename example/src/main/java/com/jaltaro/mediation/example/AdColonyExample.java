/*
 * Runs the AdColony banner, interstitial and rewarded loaders through the shared Host, after
 * storing the network's app key as a setting so it is in place before the loads. Each host.load
 * result goes straight to host.show, which returns at once when the load gave null. The file then
 * prints AdColonyHelper's zone list, tries an empty zone id and checks isSupport on all three
 * loaders for a prefix none of them serves.
 */
package com.jaltaro.mediation.example;

import com.jaltaro.mediation.helper.AdColonyHelper;
import com.jaltaro.mediation.loader.AdColonyBannerAdLoader;
import com.jaltaro.mediation.loader.AdColonyInterstitialAdLoader;
import com.jaltaro.mediation.loader.AdColonyRewardAdLoader;
import com.ushareit.ads.base.BaseAdLoader;

/**
 * AdColony: ids are zone ids; each load adds its zone to the SDK's configuration.
 */
class AdColonyExample {

    static void run(Host host) {
        host.title("AdColony");
        host.setAppKey("AdColony", "app_adcolony");
        AdColonyBannerAdLoader banner = new AdColonyBannerAdLoader(host.adContext);
        host.show(host.load(banner, "adcolonybanner-320x50", "vzbanner01"));
        AdColonyInterstitialAdLoader interstitial = new AdColonyInterstitialAdLoader(host.adContext);
        host.show(host.load(interstitial, "adcolonyitl", "vzinterstitial01"));
        AdColonyRewardAdLoader rewarded = new AdColonyRewardAdLoader(host.adContext);
        host.show(host.load(rewarded, "adcolonyrwd", "vzrewarded01"));
        System.out.println("AdColony zones (AdColonyHelper.getZoneIds): " + AdColonyHelper.getZoneIds());

        System.out.println("unusable id (empty zone id):");
        host.load(banner, "adcolonybanner-320x50", "");
        host.unsupported("nosuch", new BaseAdLoader[]{banner, interstitial, rewarded});
    }
}
