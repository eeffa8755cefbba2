/*
 * Stores the Fyber app key, then loads a banner, an interstitial and a rewarded ad through the
 * shared Host, handing each result to host.show. After the banner load it prints whether
 * InneractiveAdManager reports the SDK as initialized. It ends with an empty spot id and an
 * isSupport check on all three loaders for a prefix none of them serves.
 */
package com.jaltaro.mediation.example;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.jaltaro.mediation.loader.FyberBannerAdLoader;
import com.jaltaro.mediation.loader.FyberInterstitialAdLoader;
import com.jaltaro.mediation.loader.FyberRewardedVideoAdLoader;
import com.ushareit.ads.base.BaseAdLoader;

/**
 * Fyber: ids are spot ids.
 */
class FyberExample {

    static void run(Host host) {
        host.title("Fyber");
        host.setAppKey("Fyber", "key_id");
        FyberBannerAdLoader banner = new FyberBannerAdLoader(host.adContext);
        host.show(host.load(banner, "fyberbanner-320x50", "123456"));
        System.out.println("Fyber SDK initialized after the banner load: " + InneractiveAdManager.wasInitialized());

        FyberInterstitialAdLoader interstitial = new FyberInterstitialAdLoader(host.adContext);
        host.show(host.load(interstitial, "fyberitl", "123457"));
        FyberRewardedVideoAdLoader rewarded = new FyberRewardedVideoAdLoader(host.adContext);
        host.show(host.load(rewarded, "fyberrwd", "123458"));

        System.out.println("unusable id (empty):");
        host.load(interstitial, "fyberitl", "");
        host.unsupported("nosuch", new BaseAdLoader[]{banner, interstitial, rewarded});
    }
}
