/*
 * Stores the AdTiming app key, then loads a native ad, three banner sizes, an interactive ad, an
 * interstitial and a rewarded ad through the shared Host. The native result is only printed with
 * its events. Every other result goes to host.show, which returns at once on null. It ends with an
 * empty placement id and an isSupport check on all five loaders for a prefix none of them serves.
 */
package com.jaltaro.mediation.example;

import com.jaltaro.mediation.loader.AdTimingAdLoader;
import com.jaltaro.mediation.loader.AdTimingBannerAdLoader;
import com.jaltaro.mediation.loader.AdTimingInteractiveAdLoader;
import com.jaltaro.mediation.loader.AdTimingInterstitialAdLoader;
import com.jaltaro.mediation.loader.AdTimingRewardAdLoader;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.BaseAdLoader;

/**
 * AdTiming and OkSpin: both start with the "AdTiming" app key; any non-empty placement id is usable.
 */
class AdTimingExample {

    static void run(Host host) {
        host.title("AdTiming and OkSpin");
        host.setAppKey("AdTiming", "app_key");
        AdTimingAdLoader nativeLoader = new AdTimingAdLoader(host.adContext);
        AdWrapper nativeAd = host.load(nativeLoader, "adtiming", "native-1");
        // host.load gives null when isSupport is not 0, when the load fails or when no answer
        // comes within five seconds, so only a loaded native ad is printed.
        if (nativeAd != null) {
            // The SDK's native ad has nothing the app lays out or clicks; its impression comes with the load.
            System.out.println("  the app gets the SDK's native ad as it is: " + nativeAd.getAd());
            host.printEvents(nativeAd, null);
        }
        AdTimingBannerAdLoader banner = new AdTimingBannerAdLoader(host.adContext);
        host.show(host.load(banner, "adtimingbanner-320x50", "banner-1"));
        host.show(host.load(banner, "adtimingbanner-728x90", "banner-2"));
        host.show(host.load(banner, "adtimingbanner-300x250", "banner-3"));
        AdTimingInteractiveAdLoader interactive = new AdTimingInteractiveAdLoader(host.adContext);
        host.show(host.load(interactive, "adtimingbanner-interactive", "spin-1"));
        AdTimingInterstitialAdLoader interstitial = new AdTimingInterstitialAdLoader(host.adContext);
        host.show(host.load(interstitial, "adtimingitl", "itl-1"));
        AdTimingRewardAdLoader rewarded = new AdTimingRewardAdLoader(host.adContext);
        host.show(host.load(rewarded, "adtimingrwd", "rwd-1"));

        System.out.println("unusable id (empty):");
        // The result is dropped; host.load itself prints the isSupport code and any load error.
        host.load(banner, "adtimingbanner-320x50", "");
        host.unsupported("nosuch", new BaseAdLoader[]{nativeLoader, banner, interactive, interstitial, rewarded});
    }
}
