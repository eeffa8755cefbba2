package com.jaltaro.mediation.example;

import com.jaltaro.mediation.loader.IronSourceBannerAdLoader;
import com.jaltaro.mediation.loader.IronSourceInterstitialAdLoader;
import com.jaltaro.mediation.loader.IronSourceRewardAdLoader;
import com.ushareit.ads.GdprHelper;
import com.ushareit.ads.base.BaseAdLoader;

import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * IronSource: any non-empty placement id loads. The first load starts the SDK with the app key and
 * the running Activity; the SDK's log shows its start-up and the consent the app gives.
 */
class IronSourceExample {

    static void run(Host host) {
        host.title("IronSource");
        host.setAppKey("IronSource", "iron_app_key");
        IronSourceBannerAdLoader banner = new IronSourceBannerAdLoader(host.adContext);
        host.show(host.load(banner, "ironsourcebanner-320x50", "DefaultBanner"));
        int seen = printSdkLog(0);
        boolean agree = !GdprHelper.getInstance().getEuAgree();
        System.out.println("the app changes the consent to " + agree + ":");
        GdprHelper.getInstance().setEuAgree(agree);
        printSdkLog(seen);

        IronSourceInterstitialAdLoader interstitial = new IronSourceInterstitialAdLoader(host.adContext);
        host.show(host.load(interstitial, "ironsourceitl", "itl_main"));
        IronSourceRewardAdLoader rewarded = new IronSourceRewardAdLoader(host.adContext);
        host.show(host.load(rewarded, "ironsourcerwd", "rwd_main"));

        System.out.println("unusable id (empty):");
        host.load(interstitial, "ironsourceitl", "");
        host.unsupported("nosuch", new BaseAdLoader[]{banner, interstitial, rewarded});
    }

    /** Prints the SDK's log lines from the given one on; gives the number of lines. */
    private static int printSdkLog(int from) {
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("IronSource");
        for (ShadowLog.LogItem item : log.subList(from, log.size())) {
            System.out.println("  IronSource SDK log: " + item.msg);
        }
        return log.size();
    }
}
