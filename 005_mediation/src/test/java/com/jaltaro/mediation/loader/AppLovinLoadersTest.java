/*
 * Robolectric tests of the AppLovin native, banner, interstitial and rewarded loaders. They check
 * the delivered ad types, the event sequences, how each loader maps SDK error codes, and the order
 * of isSupport checks. Failures are injected without the SDK: the listener helper builds a
 * loader's own load-listener class by reflection. Its failure callback is then called directly,
 * and the test reads the code the LoadRecorder received.
 */
package com.jaltaro.mediation.loader;

import android.app.Activity;
import android.view.View;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.BaseAdLoader;
import com.ushareit.ads.base.IBannerAdWrapper;
import com.ushareit.ads.base.IRewardAdWrapper;
import com.ushareit.ads.base.LoadRecorder;
import com.ushareit.ads.config.base.SettingsEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppLovinLoadersTest {

    private AdContext adContext;

    @Before
    public void setUp() {
        // The returned application is not needed here; adContext comes from the Activity's
        // application.
        LoadRecorder.startHost();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        adContext = new AdContext(activity.getApplication());
    }

    @Test
    public void nativeAdGoesToTheHostRawWithNoEvents() {
        LoadRecorder load = LoadRecorder.load(new AppLovinAdLoader(adContext), "applovin", "any");
        // The native ad reaches the host as the raw AppLovinNativeAd, with no wrapper.
        assertTrue(load.get() instanceof AppLovinNativeAd);
        LoadRecorder.settle();
        // Even after settle no events are recorded for it.
        assertTrue(load.events.isEmpty());
    }

    @Test
    public void bannerReportsImpressionAndClickWithItsOwnViewWhenALaterBannerLoaded() {
        AppLovinBannerAdLoader loader = new AppLovinBannerAdLoader(adContext);
        LoadRecorder first = LoadRecorder.load(loader, "applovinbanner-320x50", "zone");
        // A later banner loaded by the same loader must not take over the first banner's
        // reporting.
        LoadRecorder second = LoadRecorder.load(loader, "applovinbanner-320x50", "zone2");
        View view = first.<IBannerAdWrapper>get().getAdView();
        LoadRecorder.attachAndClick(view);
        assertEquals(Arrays.asList("impression", "click"), first.events);
        // Clicking the first banner's view reports only to the first recorder, so each listener
        // stays tied to its own view.
        assertTrue(second.events.isEmpty());
    }

    @Test
    public void interstitialIsShownOnce() {
        LoadRecorder load = LoadRecorder.load(new AppLovinInterstitialAdLoader(adContext), "applovinitl", "zone");
        assertEquals(Arrays.asList("impression", "click", "extra 2"), load.showOnce());
    }

    @Test
    public void rewardedVideoRewardsThenCloses() {
        LoadRecorder load = LoadRecorder.load(new ApplovinRewardedVideoAdLoader(adContext), "applovinrwd", "zone");
        IRewardAdWrapper ad = load.get();
        // The ad is valid before show and invalid after it.
        assertTrue(ad.isValid());
        ad.show();
        LoadRecorder.settle();
        // After the click, "extra 4" comes before "extra 3".
        assertEquals(Arrays.asList("impression", "click", "extra 4", "extra 3"), load.events);
        assertFalse(ad.isValid());
    }

    @Test
    public void blankZoneIdFailsWithCode1() {
        // A blank id of one space counts as empty for the banner: code 1 with message "-7", a
        // value the SDK-code table below also feeds the banner.
        LoadRecorder banner = LoadRecorder.load(new AppLovinBannerAdLoader(adContext), "applovinbanner-320x50", " ");
        assertEquals(1, banner.error.getCode());
        assertEquals("-7", banner.error.getMessage());
        assertEquals(1, LoadRecorder.load(new AppLovinInterstitialAdLoader(adContext), "applovinitl", "").error.getCode());
        assertEquals(1, LoadRecorder.load(new ApplovinRewardedVideoAdLoader(adContext), "applovinrwd", "").error.getCode());
    }

    @Test
    public void sdkErrorCodesMapPerLoaderAnd204MarksNoFillButForTheBanner() throws Exception {
        AppLovinAdLoader nativeLoader = new AppLovinAdLoader(adContext);
        BaseAdLoader[] loaders = {nativeLoader, new AppLovinInterstitialAdLoader(adContext),
                new ApplovinRewardedVideoAdLoader(adContext), new AppLovinBannerAdLoader(adContext)};
        // Names of anonymous classes such as $1 follow their order of appearance in the loader's
        // source, so reordering code there changes these names.
        String[] listeners = {"AppLovinAdLoader$1", "AppLovinInterstitialAdLoader$AppLovinAdLoadListenerWrapper",
                "ApplovinRewardedVideoAdLoader$AppLovinAdLoadListenerWrapper", "AppLovinBannerAdLoader$2"};
        String[] prefixes = {"applovin", "applovinitl", "applovinrwd", "applovinbanner-320x50"};
        // hostCodes[i][j] is the code expected for loader i and SDK code j; for example native
        // with -8 expects 2000, interstitial with -8 expects 1, and the banner expects 1 for every
        // code.
        int[] sdkCodes = {204, -103, -8, -7, 500};
        int[][] hostCodes = {{1001, 1000, 2000, 2000, 1}, {1001, 1000, 1, 1, 1}, {1001, 1000, 1, 1, 1}, {1, 1, 1, 1, 1}};
        for (int i = 0; i < loaders.length; i++) {
            for (int j = 0; j < sdkCodes.length; j++) {
                // Putting the SDK code in the zone id makes each request its own placement, so
                // zone204 can be checked for no-fill afterwards.
                AdInfo adInfo = new AdInfo(prefixes[i], "zone" + sdkCodes[j]);
                LoadRecorder load = new LoadRecorder();
                loaders[i].requestLoad(adInfo, load);
                Object listener = listener(listeners[i], loaders[i], adInfo);
                // The native listener has its own interface with a different failure callback.
                if (listener instanceof AppLovinNativeAdLoadListener) {
                    ((AppLovinNativeAdLoadListener) listener).onNativeAdsFailedToLoad(sdkCodes[j]);
                } else {
                    ((AppLovinAdLoadListener) listener).failedToReceiveAd(sdkCodes[j]);
                }
                assertEquals(prefixes[i] + " " + sdkCodes[j], hostCodes[i][j], load.error.getCode());
            }
            // The first three loaders mark zone204 as no-fill (1001); the banner loader does not,
            // and returns 0.
            int expected = i < 3 ? 1001 : 0;
            assertEquals(prefixes[i], expected, loaders[i].isSupport(new AdInfo(prefixes[i], "zone204")));
        }
        AdInfo adInfo = new AdInfo("applovin", "empty");
        LoadRecorder empty = new LoadRecorder();
        nativeLoader.requestLoad(adInfo, empty);
        ((AppLovinNativeAdLoadListener) listener(listeners[0], nativeLoader, adInfo))
                .onNativeAdsLoaded(Collections.<AppLovinNativeAd>emptyList());
        // A native load answered with an empty list fails with code 1.
        assertEquals(1, empty.error.getCode());
    }

    /** The load listener a loader makes for one request; the arguments go to its constructor by type. */
    private static Object listener(String name, Object... args) throws Exception {
        // Only the first declared constructor is used, so each listener class must have exactly
        // one.
        Constructor<?> constructor = Class.forName("com.jaltaro.mediation.loader." + name).getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        Class<?>[] types = constructor.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            for (Object arg : args) {
                // Each parameter gets the last argument of a matching type and stays null if none
                // matches; the loader fills the outer-instance parameter of an inner class, and
                // adInfo fills an AdInfo parameter.
                if (types[i].isInstance(arg)) {
                    values[i] = arg;
                }
            }
        }
        return constructor.newInstance(values);
    }

    @Test
    public void isSupportChecksPrefixThenNoFillThenFeatureButBannerFeatureFirst() {
        BaseAdLoader[] loaders = {new AppLovinAdLoader(adContext), new AppLovinInterstitialAdLoader(adContext),
                new ApplovinRewardedVideoAdLoader(adContext), new AppLovinBannerAdLoader(adContext)};
        String[] prefixes = {"applovin", "applovinitl", "applovinrwd", "applovinbanner-320x50"};
        SettingsEx settings = new SettingsEx(adContext.getContext());
        for (int i = 0; i < loaders.length; i++) {
            // A null AdInfo, an empty prefix and an unrelated prefix all give 9003.
            assertEquals(9003, loaders[i].isSupport(null));
            assertEquals(9003, loaders[i].isSupport(new AdInfo("", "zone")));
            assertEquals(9003, loaders[i].isSupport(new AdInfo("mv", "zone")));
            // Marking no-fill before the bans lets the next loop show which check comes first.
            loaders[i].setHasNoFillError(new AdInfo(prefixes[i], "nofill"));
        }
        for (String key : new String[]{"applovin", "applovinitl", "applovinrwd"}) {
            settings.set("forbid_" + key, "true");
        }
        // With both no-fill and a ban, native, interstitial and rewarded answer 1001, while the
        // banner answers 9001 because it checks its feature first.
        int[] noFillAndForbidden = {1001, 1001, 1001, 9001};
        for (int i = 0; i < loaders.length; i++) {
            assertEquals(prefixes[i], noFillAndForbidden[i], loaders[i].isSupport(new AdInfo(prefixes[i], "nofill")));
        }
        // Feature keys: native and banner share "applovin", the others use their prefix.
        settings.set("forbid_applovinitl", "false");
        settings.set("forbid_applovinrwd", "false");
        // With only "forbid_applovin" still true, native and banner answer 9001 and the other two
        // answer 0.
        int[] forbidApplovin = {9001, 0, 0, 9001};
        for (int i = 0; i < loaders.length; i++) {
            assertEquals(prefixes[i], forbidApplovin[i], loaders[i].isSupport(new AdInfo(prefixes[i], "zone")));
        }
        settings.set("forbid_applovin", "false");
        // With all bans lifted, the banner's no-fill mark shows as 1001.
        assertEquals(1001, loaders[3].isSupport(new AdInfo("applovinbanner-320x50", "nofill")));
        // The native prefix test is startsWith("applovin"); the others need their own prefix.
        assertEquals(0, loaders[0].isSupport(new AdInfo("applovinrwd", "zone")));
        assertEquals(9003, loaders[1].isSupport(new AdInfo("applovinrwd", "zone")));
        assertEquals(9003, loaders[2].isSupport(new AdInfo("applovin", "zone")));
        assertEquals(9003, loaders[3].isSupport(new AdInfo("applovinbanner-300x250", "zone")));
    }
}
