package com.jaltaro.mediation.example;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.sdk.AppLovinSdk;
import com.jaltaro.mediation.loader.AppLovinAdLoader;
import com.jaltaro.mediation.loader.AppLovinBannerAdLoader;
import com.jaltaro.mediation.loader.AppLovinInterstitialAdLoader;
import com.jaltaro.mediation.loader.ApplovinRewardedVideoAdLoader;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.BaseAdLoader;

/**
 * AppLovin: ids are zone ids; the native load takes none. The SDK is given no app key.
 */
class AppLovinExample {

    static void run(Host host) {
        host.title("AppLovin");
        AppLovinAdLoader nativeLoader = new AppLovinAdLoader(host.adContext);
        AdWrapper nativeAd = host.load(nativeLoader, "applovin", "native-1");
        // The raw AppLovinNativeAd goes to the app, which renders it itself; the loader reports
        // no impression or click for it.
        if (nativeAd != null) {
            AppLovinNativeAd ad = (AppLovinNativeAd) nativeAd.getAd();
            System.out.println("  the app renders the AppLovinNativeAd itself: " + ad);
            host.printEvents(nativeAd, null);
        }
        System.out.println("AppLovin SDK enabled after the native load: " + AppLovinSdk.getInstance(host.application).isEnabled());

        AppLovinBannerAdLoader banner = new AppLovinBannerAdLoader(host.adContext);
        host.show(host.load(banner, "applovinbanner-320x50", "zone-banner"));
        AppLovinInterstitialAdLoader interstitial = new AppLovinInterstitialAdLoader(host.adContext);
        host.show(host.load(interstitial, "applovinitl", "zone-itl"));
        ApplovinRewardedVideoAdLoader rewarded = new ApplovinRewardedVideoAdLoader(host.adContext);
        host.show(host.load(rewarded, "applovinrwd", "zone-rwd"));

        System.out.println("unusable id (blank zone id):");
        host.load(banner, "applovinbanner-320x50", " ");
        host.unsupported("nosuch", new BaseAdLoader[]{nativeLoader, banner, interstitial, rewarded});
    }
}
