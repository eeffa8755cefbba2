/*
 * Stores the Mintegral app key, then loads two banner sizes, a native ad, an interstitial, an
 * interactive ad, an interstitial video and a rewarded ad through the shared Host, handing each
 * result to host.show. Between the two banner loads it prints the status that the Mintegral SDK
 * object reports. Every usable id is two numbers joined by a hyphen, as "123-456". It ends with
 * "123", which has no part after a hyphen, and an isSupport check on all six loaders for an
 * unserved prefix.
 */
package com.jaltaro.mediation.example;

import com.jaltaro.mediation.loader.MIntegralAdLoader;
import com.jaltaro.mediation.loader.MIntegralBannerAdLoader;
import com.jaltaro.mediation.loader.MIntegralInteractiveAdLoader;
import com.jaltaro.mediation.loader.MIntegralInterstitialAdLoader;
import com.jaltaro.mediation.loader.MIntegralInterstitialVideoAdLoader;
import com.jaltaro.mediation.loader.MIntegralRewardedAdLoader;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.ushareit.ads.base.BaseAdLoader;

/**
 * Mintegral: ids are "placement-unit".
 */
class MintegralExample {

    static void run(Host host) {
        host.title("Mintegral");
        host.setAppKey("Mintegral", "key_id");
        MIntegralBannerAdLoader banner = new MIntegralBannerAdLoader(host.adContext);
        host.show(host.load(banner, "mvbanner-320x50", "123-456"));
        // Read after a load, so the status reflects whatever that load did to the SDK.
        System.out.println("Mintegral SDK status after the banner load: " + MIntegralSDKFactory.getMIntegralSDK().getStatus());
        host.show(host.load(banner, "mvbanner-300x250", "123-457"));

        MIntegralAdLoader nativeLoader = new MIntegralAdLoader(host.adContext);
        host.show(host.load(nativeLoader, "mv", "123-456"));
        MIntegralInterstitialAdLoader interstitial = new MIntegralInterstitialAdLoader(host.adContext);
        host.show(host.load(interstitial, "mvitl", "123-456"));
        MIntegralInteractiveAdLoader interactive = new MIntegralInteractiveAdLoader(host.adContext);
        host.show(host.load(interactive, "mvitli", "123-456"));
        MIntegralInterstitialVideoAdLoader video = new MIntegralInterstitialVideoAdLoader(host.adContext);
        host.show(host.load(video, "mvitlv", "123-456"));
        MIntegralRewardedAdLoader rewarded = new MIntegralRewardedAdLoader(host.adContext);
        host.show(host.load(rewarded, "mvrwd", "123-456"));

        System.out.println("unusable id (no unit part):");
        host.load(interstitial, "mvitl", "123");
        host.unsupported("nosuch", new BaseAdLoader[]{nativeLoader, banner, interstitial, interactive, video, rewarded});
    }
}
