/*
 * Runs these Facebook loaders through the shared Host: the native loader under two prefixes, a
 * backload request, two banner sizes, the native banner, the interstitial and the rewarded loader.
 * No app key is stored first. After the first load it prints the flag that
 * AdSourceInitializeHelper keeps for the Facebook SDK. The backload skips Host.load and calls
 * requestLoad itself with an extra on the AdInfo. The native banner is laid out here rather than
 * by host.show. It ends with an empty id and an isSupport check on all five loaders for an
 * unserved prefix.
 */
package com.jaltaro.mediation.example;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeBannerAd;
import com.jaltaro.mediation.loader.FacebookAdLoader;
import com.jaltaro.mediation.loader.FacebookInterstitialAdLoader;
import com.jaltaro.mediation.loader.FacebookRewardedVideoAdLoader;
import com.jaltaro.mediation.loader.FbBannerAdLoader;
import com.jaltaro.mediation.loader.FbNativeBannerAdLoader;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.BaseAdLoader;
import com.ushareit.ads.innerapi.AdSourceInitializeHelper;

/**
 * Facebook Audience Network: any non-blank placement id; the SDK takes no app key from the host.
 */
class FacebookExample {

    static void run(Host host) {
        host.title("Facebook Audience Network");
        FacebookAdLoader nativeLoader = new FacebookAdLoader(host.adContext);
        host.show(host.load(nativeLoader, "fb", "123_456"));
        System.out.println("Facebook SDK started by the first load: " + AdSourceInitializeHelper.mIsFbAdInitialized.get());
        host.show(host.load(nativeLoader, "newfb", "123_457"));
        backload(nativeLoader);

        FbBannerAdLoader banner = new FbBannerAdLoader(host.adContext);
        host.show(host.load(banner, "fbbanner-320x50", "123_456"));
        host.show(host.load(banner, "fbbanner-300x250", "123_457"));

        FbNativeBannerAdLoader nativeBanner = new FbNativeBannerAdLoader(host.adContext);
        showNativeBanner(host, host.load(nativeBanner, "fbnbanner", "123_456"));

        FacebookInterstitialAdLoader interstitial = new FacebookInterstitialAdLoader(host.adContext);
        host.show(host.load(interstitial, "fbitl", "123_456"));
        FacebookRewardedVideoAdLoader rewarded = new FacebookRewardedVideoAdLoader(host.adContext);
        host.show(host.load(rewarded, "fbrwd", "123_456"));

        System.out.println("unusable id (empty):");
        host.load(interstitial, "fbitl", "");
        host.unsupported("nosuch", new BaseAdLoader[]{nativeLoader, banner, nativeBanner, interstitial, rewarded});
    }

    /** A backload request (extra "lfb"), which counts against the native loader's caps. */
    private static void backload(FacebookAdLoader loader) {
        // No isSupport check is made on this path; the request goes straight to requestLoad with
        // its own Recorder.
        AdInfo adInfo = new AdInfo("fb", "123_458");
        adInfo.putExtra("lfb", true);
        Host.Recorder recorder = new Host.Recorder();
        loader.requestLoad(adInfo, recorder);
        // Waits by rounds rather than by a deadline: up to 50 settle calls, each running 20 rounds
        // of idle plus a 5 ms sleep, so at least about 50 × 20 × 5 = 5000 ms of sleep pass before
        // it gives up.
        for (int i = 0; i < 50 && recorder.result() == null; i++) {
            Host.settle();
        }
        Object result = recorder.result();
        // Anything other than an AdWrapper prints as it is: null when the wait ran out, or the
        // AdException's own text.
        System.out.println("[fb 123_458 lfb=true] backload: " + (result instanceof AdWrapper
                ? "loaded " + Host.describe(((AdWrapper) result).getAd()) : result));
    }

    /** The raw NativeBannerAd goes to the app, which lays it out and registers its view. */
    private static void showNativeBanner(Host host, AdWrapper ad) {
        if (ad == null) {
            return;
        }
        // host.show is not used here, since it has no branch for a NativeBannerAd and would only
        // describe it as a raw ad.
        NativeBannerAd nativeBannerAd = (NativeBannerAd) ad.getAd();
        System.out.println("  {headline=" + nativeBannerAd.getAdHeadline() + ", body=" + nativeBannerAd.getAdBodyText()
                + ", cta=" + nativeBannerAd.getAdCallToAction() + "}");
        FrameLayout adView = new FrameLayout(host.activity);
        TextView headline = new TextView(host.activity);
        headline.setText(nativeBannerAd.getAdHeadline());
        adView.addView(headline);
        MediaView icon = new MediaView(host.activity);
        adView.addView(icon);
        // The view is registered with the SDK before showView attaches and clicks it, so the click
        // lands on a registered view.
        nativeBannerAd.registerViewForInteraction(adView, null, icon);
        host.showView(adView, adView);
        host.printEvents(ad, null);
    }
}
