/*
 * Checks the MoPub rules that the loaders rely on. The SDK will not start before an Activity
 * exists, and both loads requested while it starts are answered once it does. Each SDK error code
 * maps to a host error code, and banner sizes and prefixes are taken from the prefix string. The
 * error mapping is driven by two tables whose rows list a host code and then the enum names that
 * must map to it. The loader used there overrides notifyAdError to capture each exception, so
 * every report can be checked and removed in turn.
 */
package com.jaltaro.mediation.loader;

import android.app.Application;

import com.jaltaro.mediation.helper.MopubHelper;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeErrorCode;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.LoadRecorder;
import com.ushareit.ads.constants.AdsConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the MoPub loads rest on. This class runs in a JVM of its own (reuseForks=false), so
 * the SDK starts here for the first time.
 */
@RunWith(RobolectricTestRunner.class)
public class MopubHelperTest {

    /**
     * Each row is the expected host code followed by MoPubErrorCode constant names; only the 1001
     * row should leave a no-fill mark.
     */
    private static final String[] MOPUB_TABLE = {"1001 NO_FILL NETWORK_NO_FILL", "2000 WARMUP SERVER_ERROR",
            "2001 REWARDED_CURRENCIES_PARSING_ERROR INTERNAL_ERROR", "1000 NO_CONNECTION NETWORK_INVALID_STATE",
            "1002 TOO_MANY_REQUESTS", "9000 CANCELLED", "8001 MISSING_AD_UNIT_ID REWARD_NOT_SELECTED",
            "8002 ADAPTER_NOT_FOUND ADAPTER_CONFIGURATION_ERROR RENDER_PROCESS_GONE_WITH_CRASH RENDER_PROCESS_GONE_UNSPECIFIED GDPR_DOES_NOT_APPLY",
            "1008 MRAID_LOAD_ERROR VIDEO_NOT_AVAILABLE HTML_LOAD_ERROR INLINE_LOAD_ERROR FULLSCREEN_LOAD_ERROR VIDEO_CACHE_ERROR VIDEO_DOWNLOAD_ERROR",
            "8003 NETWORK_TIMEOUT"};
    /**
     * Same format for NativeErrorCode names; NETWORK_INVALID_STATE maps to 2001 here but to 1000
     * in MOPUB_TABLE, so the two tables are kept apart.
     */
    private static final String[] NATIVE_TABLE = {"1001 NETWORK_NO_FILL EMPTY_AD_RESPONSE",
            "2001 SERVER_ERROR_RESPONSE_CODE UNEXPECTED_RESPONSE_CODE NETWORK_INVALID_STATE", "1000 CONNECTION_ERROR",
            "1003 INVALID_REQUEST_URL", "1002 TOO_MANY_REQUESTS", "2000 INVALID_RESPONSE", "1008 IMAGE_DOWNLOAD_FAILURE",
            "8001 NETWORK_INVALID_REQUEST",
            "8002 NATIVE_ADAPTER_NOT_FOUND NATIVE_RENDERER_CONFIGURATION_ERROR NATIVE_ADAPTER_CONFIGURATION_ERROR",
            "8003 NETWORK_TIMEOUT"};

    @Test
    public void startUpNeedsAnActivityAndAnswersEveryWaitingLoad() {
        AdContext adContext = new AdContext(LoadRecorder.startHost());
        MopubBannerAdLoader banner = new MopubBannerAdLoader(adContext);
        MopubInterstitialLoader interstitial = new MopubInterstitialLoader(adContext);
        // Before any Activity is built, the banner load fails with 9011 and the SDK stays off.
        assertEquals(9011, LoadRecorder.load(banner, "mopubbanner-320x50", "unit-banner").error.getCode());
        assertFalse(MoPub.isSdkInitialized());

        ActivityController<android.app.Activity> activity = Robolectric.buildActivity(android.app.Activity.class).setup();
        LoadRecorder first = new LoadRecorder();
        LoadRecorder second = new LoadRecorder();
        // Both loads are requested before the SDK has started; after settle, each has an ad and
        // the SDK is running.
        interstitial.requestLoad(new AdInfo("mopubitl", "unit-interstitial"), first);
        banner.requestLoad(new AdInfo("mopubbanner-320x50", "unit-banner"), second);
        LoadRecorder.settle();
        assertNotNull(first.ad);
        assertNotNull(second.ad);
        assertTrue(MoPub.isSdkInitialized());
        // The helper keeps the AdContext's application context.
        assertEquals(adContext.getContext(), MopubHelper.getInstance().getApplicationContext());

        // Once started the SDK needs no Activity, but an interstitial does.
        activity.pause().stop().destroy();
        assertNotNull(LoadRecorder.load(banner, "mopubbanner-320x50", "unit-banner").ad);
        assertEquals(1003, LoadRecorder.load(interstitial, "mopubitl", "unit-interstitial").error.getCode());
    }

    @Test
    public void errorTablesGiveHostCodesAndOnlyNoFillMarksThePlacement() {
        Application application = LoadRecorder.startHost();
        final List<AdException> errors = new ArrayList<>();
        // The anonymous subclass captures each reported AdException in errors instead of passing
        // it on.
        MopubInterstitialLoader loader = new MopubInterstitialLoader(new AdContext(application)) {
            @Override
            public void notifyAdError(AdInfo adInfo, AdException exception) {
                errors.add(exception);
            }
        };
        for (String[] table : new String[][]{MOPUB_TABLE, NATIVE_TABLE}) {
            for (String row : table) {
                String[] names = row.split(" ");
                for (int i = 1; i < names.length; i++) {
                    // A distinct id per name keeps each no-fill mark separate, so isSupport sees
                    // only the mark for this name.
                    AdInfo adInfo = new AdInfo("mopubitl", "unit-" + names[i]);
                    // The reference comparison picks which enum the name is looked up in; valueOf
                    // throws if the name is not a constant of that enum.
                    MopubBaseAdLoader.reportError(loader, adInfo, table == MOPUB_TABLE
                            ? MoPubErrorCode.valueOf(names[i]) : NativeErrorCode.valueOf(names[i]));
                    // remove(0) throws on an empty list, so each report must produce an error, and
                    // removing it leaves the list empty for the next one.
                    AdException error = errors.remove(0);
                    assertEquals(names[i], Integer.parseInt(names[0]), error.getCode());
                    assertEquals(names[i], error.getMessage());
                    // For example, NO_FILL and NETWORK_NO_FILL each give code 1001, a message
                    // equal to the name, and an isSupport of 1001, while WARMUP gives 2000 and
                    // leaves isSupport at 0.
                    assertEquals(names[i], names[0].equals("1001") ? 1001 : 0, loader.isSupport(adInfo));
                }
            }
        }
        // A null error code is reported as code 1.
        MopubBaseAdLoader.reportError(loader, new AdInfo("mopubitl", "unit"), null);
        assertEquals(1, errors.remove(0).getCode());
    }

    @Test
    public void bannerSizesFollowThePrefix() {
        String small = AdsConstants.AdPrefix.PREFIX_MOPUB_BANNER_320_50;
        String large = AdsConstants.AdPrefix.PREFIX_MOPUB_BANNER_300_250;
        // The loader's constants must equal the shared AdsConstants prefixes.
        assertEquals(MopubBannerAdLoader.PREFIX_MOPUB_BANNER_320_50, small);
        assertEquals(MopubBannerAdLoader.PREFIX_MOPUB_BANNER_300_250, large);
        assertEquals(320, MopubHelper.getBannerWidth(small));
        assertEquals(50, MopubHelper.getBannerHeight(small));
        assertEquals(300, MopubHelper.getBannerWidth(large));
        assertEquals(250, MopubHelper.getBannerHeight(large));
        // Unknown 728x90: the width is -1 and the height falls back to 50.
        assertEquals(-1, MopubHelper.getBannerWidth("mopubbanner-728x90"));
        assertEquals(50, MopubHelper.getBannerHeight("mopubbanner-728x90"));
        assertEquals(large, MopubHelper.getPrefix("ad:" + large + "_unit"));
        assertEquals(small, MopubHelper.getPrefix("ad:" + small + "_unit"));
        // A bare mopubbanner id maps to the 320x50 prefix, and a null prefix gives HEIGHT_50.
        assertEquals(small, MopubHelper.getPrefix("ad:mopubbanner_unit"));
        assertEquals(MoPubView.MoPubAdSize.HEIGHT_250, MopubBannerAdLoader.getAdSize(large));
        assertEquals(MoPubView.MoPubAdSize.HEIGHT_50, MopubBannerAdLoader.getAdSize(small));
        assertEquals(MoPubView.MoPubAdSize.HEIGHT_50, MopubBannerAdLoader.getAdSize(null));
    }
}
