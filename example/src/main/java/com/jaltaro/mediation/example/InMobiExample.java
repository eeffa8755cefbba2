/*
 * Stores the InMobi app key, then loads a native ad, three banner sizes, an interstitial and a
 * rewarded ad through the shared Host. Each result goes to host.show, which skips nulls. Placement
 * ids are numbers from 1001 up, one per request. It ends with placement 0 on the interstitial
 * loader and an isSupport check on all four loaders for a prefix none of them serves.
 */
package com.jaltaro.mediation.example;

import com.jaltaro.mediation.loader.InMobiAdLoader;
import com.jaltaro.mediation.loader.InMobiBannerAdLoader;
import com.jaltaro.mediation.loader.InMobiInterstitialAdLoader;
import com.jaltaro.mediation.loader.InMobiRewardAdLoader;
import com.ushareit.ads.base.BaseAdLoader;

/**
 * InMobi: ids are placement numbers, above 0.
 */
class InMobiExample {

    static void run(Host host) {
        host.title("InMobi");
        host.setAppKey("InMobi", "InMobi");
        InMobiAdLoader nativeLoader = new InMobiAdLoader(host.adContext);
        host.show(host.load(nativeLoader, "inmobi", "1001"));
        InMobiBannerAdLoader banner = new InMobiBannerAdLoader(host.adContext);
        host.show(host.load(banner, "inmobibanner-320x50", "1002"));
        host.show(host.load(banner, "inmobibanner-300x250", "1003"));
        host.show(host.load(banner, "inmobibanner-720x180", "1004"));
        InMobiInterstitialAdLoader interstitial = new InMobiInterstitialAdLoader(host.adContext);
        host.show(host.load(interstitial, "inmobiitl", "1005"));
        InMobiRewardAdLoader rewarded = new InMobiRewardAdLoader(host.adContext);
        host.show(host.load(rewarded, "inmobirwd", "1006"));

        System.out.println("unusable id (placement 0):");
        host.load(interstitial, "inmobiitl", "0");
        host.unsupported("nosuch", new BaseAdLoader[]{nativeLoader, banner, interstitial, rewarded});
    }
}
