package com.jaltaro.mediation.example;

import com.jaltaro.mediation.loader.MoPubAdLoader;
import com.jaltaro.mediation.loader.MopubBannerAdLoader;
import com.jaltaro.mediation.loader.MopubInterstitialLoader;
import com.jaltaro.mediation.loader.MopubRewardedVideoAdLoader;
import com.mopub.common.MoPub;
import com.ushareit.ads.base.BaseAdLoader;

/**
 * MoPub: an id is an ad unit id, also the id the SDK starts with; it needs no app key. The loads
 * need the running Activity, which the host has.
 */
class MopubExample {

    static void run(Host host) {
        host.title("MoPub");
        MoPubAdLoader nativeLoader = new MoPubAdLoader(host.adContext);
        host.show(host.load(nativeLoader, "mopub", "unit-native"));
        System.out.println("MoPub SDK started after the native load: " + MoPub.isSdkInitialized());

        MopubBannerAdLoader banner = new MopubBannerAdLoader(host.adContext);
        host.show(host.load(banner, "mopubbanner-320x50", "unit-banner"));
        host.show(host.load(banner, "mopubbanner-300x250", "unit-mrect"));
        MopubInterstitialLoader interstitial = new MopubInterstitialLoader(host.adContext);
        host.show(host.load(interstitial, "mopubitl", "unit-interstitial"));
        MopubRewardedVideoAdLoader rewarded = new MopubRewardedVideoAdLoader(host.adContext);
        host.show(host.load(rewarded, "mopubrwd", "unit-rewarded"));

        System.out.println("unusable id (empty ad unit id):");
        host.load(interstitial, "mopubitl", "");
        host.unsupported("nosuch", new BaseAdLoader[]{nativeLoader, banner, interstitial, rewarded});
    }
}
