/*
 * Loads and shows each TopOn ad format through the shared host: native, two banner sizes,
 * interstitial and rewarded. It then tries a blank placement id and an unknown id prefix. The app
 * key is set first, before any loader is made. Unlike the other formats, which go straight to
 * host.show, the native result is unwrapped and rendered here before it is displayed.
 */
package com.jaltaro.mediation.example;

import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.NativeAd;
import com.jaltaro.mediation.loader.ToponAdLoader;
import com.jaltaro.mediation.loader.ToponBannerAdLoader;
import com.jaltaro.mediation.loader.ToponInterstitialAdLoader;
import com.jaltaro.mediation.loader.ToponRewardAdLoader;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.BaseAdLoader;

/**
 * TopOn: the app key is "appId_appKey"; any non-blank placement id is usable.
 */
class TopOnExample {

    static void run(Host host) {
        host.title("TopOn");
        host.setAppKey("TopOn", "key_id");
        ToponAdLoader nativeLoader = new ToponAdLoader(host.adContext);
        AdWrapper nativeAd = host.load(nativeLoader, "topon", "123456");
        // Rendering runs only when the load produced an ad.
        if (nativeAd != null) {
            // The host hands the raw NativeAd to the app, which renders it in the SDK's ad view.
            NativeAd ad = (NativeAd) nativeAd.getAd();
            ATNativeAdView view = new ATNativeAdView(host.activity);
            ad.renderAdView(view);
            System.out.println("  the app renders the raw " + ad + " in an ATNativeAdView");
            host.showView(view, view);
            host.printEvents(nativeAd, null);
        }

        ToponBannerAdLoader banner = new ToponBannerAdLoader(host.adContext);
        // The same banner loader serves both sizes; only the size named in the ad id differs.
        host.show(host.load(banner, "toponbanner-320x50", "123456"));
        host.show(host.load(banner, "toponbanner-300x250", "123457"));
        ToponInterstitialAdLoader interstitial = new ToponInterstitialAdLoader(host.adContext);
        host.show(host.load(interstitial, "toponitl", "123456"));
        ToponRewardAdLoader rewarded = new ToponRewardAdLoader(host.adContext);
        host.show(host.load(rewarded, "toponrwd", "123456"));

        System.out.println("unusable id (blank):");
        // A single space counts as blank, so this placement id is unusable and the result is not
        // shown.
        host.load(interstitial, "toponitl", " ");
        // All four loaders are passed, so the id prefix "nosuch" is tried against every TopOn
        // loader.
        host.unsupported("nosuch", new BaseAdLoader[]{nativeLoader, banner, interstitial, rewarded});
    }
}
