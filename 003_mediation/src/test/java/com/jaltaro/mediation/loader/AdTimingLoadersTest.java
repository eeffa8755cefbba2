/*
 * Drives each AdTiming loader through LoadRecorder with an app key already stored. The tests check
 * the native, banner and interactive loads and the events they record, a banner destroyed while a
 * second load is in flight, shows going to the load that produced them, failures for empty ids,
 * banner sizes from the prefix, and the order in which isSupport applies its refusals. setUp runs
 * before each test and builds a started Activity whose application supplies the AdContext. Ids are
 * plain numbers such as "42", and a second load on the same loader uses the next number.
 */
package com.jaltaro.mediation.loader;

import android.app.Activity;
import android.view.View;

import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.IBannerAdWrapper;
import com.ushareit.ads.base.LoadRecorder;
import com.ushareit.ads.config.base.SettingsEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdTimingLoadersTest {

    /**
     * Rebuilt in setUp for each test from the Activity's application.
     */
    private AdContext adContext;

    @Before
    public void setUp() {
        // The key is stored before any loader exists, so every load in these tests finds it.
        new SettingsEx(LoadRecorder.startHost()).set("app_key_AdTiming", "app_key");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        adContext = new AdContext(activity.getApplication());
    }

    @Test
    public void nativeAdIsLoadedWithItsImpression() {
        LoadRecorder load = LoadRecorder.load(new AdTimingAdLoader(adContext), "adtiming", "42");
        // The native load returns the SDK's own nativead AdInfo, a different class from the AdInfo
        // imported here.
        assertTrue(load.get() instanceof com.adtiming.mediationsdk.nativead.AdInfo);
        // The impression arrives only after settling, with no view shown or clicked, and no click
        // follows.
        LoadRecorder.settle();
        assertEquals(Collections.singletonList("impression"), load.events);
    }

    @Test
    public void bannerIsLoadedAndReportsItsClick() {
        LoadRecorder load = LoadRecorder.load(new AdTimingBannerAdLoader(adContext), "adtimingbanner-320x50", "42");
        // Banner loads record only the click and no impression.
        LoadRecorder.attachAndClick(load.<IBannerAdWrapper>get().getAdView());
        assertEquals(Collections.singletonList("click"), load.events);
    }

    @Test
    public void interactiveBannerIsLoadedAndReportsItsClick() {
        LoadRecorder load = LoadRecorder.load(new AdTimingInteractiveAdLoader(adContext), "adtimingbanner-interactive", "42");
        LoadRecorder.attachAndClick(load.<IBannerAdWrapper>get().getAdView());
        assertEquals(Collections.singletonList("click"), load.events);
    }

    @Test
    public void interactiveLoadAfterOkSpinStartedStillRequestsTheBanner() {
        // A second load on the same interactive loader must still produce an ad, not be skipped.
        AdTimingInteractiveAdLoader loader = new AdTimingInteractiveAdLoader(adContext);
        assertNotNull(LoadRecorder.load(loader, "adtimingbanner-interactive", "42").ad);
        assertNotNull(LoadRecorder.load(loader, "adtimingbanner-interactive", "43").ad);
    }

    @Test
    public void bannerDestroyFreesItsOwnAdWhenASecondLoadStartsBeforeItIsReady() {
        AdTimingBannerAdLoader loader = new AdTimingBannerAdLoader(adContext);
        LoadRecorder first = new LoadRecorder();
        // requestLoad is given the first recorder directly. The second load calls doStartLoad with
        // no recorder, so only the first load's events can be observed.
        loader.requestLoad(new AdInfo("adtimingbanner-320x50", "42"), first);
        // A second load starts before the first banner is ready.
        loader.doStartLoad(new AdInfo("adtimingbanner-320x50", "43"));
        LoadRecorder.settle();
        // The first recorder receives its banner only after settling, by which time the second
        // load has also started.
        IBannerAdWrapper banner = first.get();
        banner.destroy();
        // After destroy, attaching and clicking records nothing on the first recorder, so destroy
        // released the first banner's own ad.
        LoadRecorder.attachAndClick(banner.getAdView());
        assertEquals(Collections.emptyList(), first.events);
    }

    @Test
    public void interstitialIsShownOnce() {
        LoadRecorder load = LoadRecorder.load(new AdTimingInterstitialAdLoader(adContext), "adtimingitl", "42");
        assertEquals(Arrays.asList("impression", "click", "extra 2"), load.showOnce());
    }

    @Test
    public void rewardedVideoRewardsThenCloses() {
        LoadRecorder load = LoadRecorder.load(new AdTimingRewardAdLoader(adContext), "adtimingrwd", "42");
        // Unlike the interstitial, the rewarded ad adds "extra 4" and ends with "extra 3".
        assertEquals(Arrays.asList("impression", "click", "extra 4", "extra 3"), load.showOnce());
    }

    @Test
    public void showOfAnEarlierLoadIsReportedToThatLoad() {
        AdTimingRewardAdLoader rewarded = new AdTimingRewardAdLoader(adContext);
        LoadRecorder first = LoadRecorder.load(rewarded, "adtimingrwd", "42");
        // A second load on the same loader succeeds before the first ad is shown.
        assertNotNull(LoadRecorder.load(rewarded, "adtimingrwd", "43").ad);
        // The first ad's show still reports every event to the first recorder.
        assertEquals(Arrays.asList("impression", "click", "extra 4", "extra 3"), first.showOnce());

        AdTimingInterstitialAdLoader interstitial = new AdTimingInterstitialAdLoader(adContext);
        first = LoadRecorder.load(interstitial, "adtimingitl", "42");
        assertNotNull(LoadRecorder.load(interstitial, "adtimingitl", "43").ad);
        assertEquals(Arrays.asList("impression", "click", "extra 2"), first.showOnce());
    }

    @Test
    public void unusableIdFailsTheLoad() {
        // An empty id for the banner, or a blank one for the interactive loader, fails with code
        // 1.
        assertEquals(1, LoadRecorder.load(new AdTimingBannerAdLoader(adContext), "adtimingbanner-320x50", "").error.getCode());
        assertEquals(1, LoadRecorder.load(new AdTimingInteractiveAdLoader(adContext), "adtimingbanner-interactive", " ").error.getCode());
        // The native loader gives any SDK message 1001.
        assertEquals(1001, LoadRecorder.load(new AdTimingAdLoader(adContext), "adtiming", "").error.getCode());
    }

    @Test
    public void bannerSizeFollowsThePrefixAndDefaultsToMediumRectangle() {
        // Parallel arrays: prefix i expects size i, and the bare prefix falls back to 300x250.
        String[] prefixes = {"adtimingbanner-320x50", "adtimingbanner-728x90", "adtimingbanner-300x250", "adtimingbanner"};
        int[][] sizes = {{320, 50}, {728, 90}, {300, 250}, {300, 250}};
        // The first three prefixes must equal the loader's prefix constants, so renaming a
        // constant breaks this test.
        assertEquals(Arrays.asList(prefixes).subList(0, 3), Arrays.asList(AdTimingBannerAdLoader.PREFIX_ADTIMING_BANNER_320_50,
                AdTimingBannerAdLoader.PREFIX_ADTIMING_BANNER_728_90, AdTimingBannerAdLoader.PREFIX_ADTIMING_BANNER_300_250));
        AdTimingBannerAdLoader loader = new AdTimingBannerAdLoader(adContext);
        for (int i = 0; i < prefixes.length; i++) {
            View view = LoadRecorder.load(loader, prefixes[i], "42").<IBannerAdWrapper>get().getAdView();
            float density = view.getResources().getDisplayMetrics().density;
            // Sizes are in dp, scaled by density and rounded; at density 2, 728x90 becomes
            // 1456x180 pixels.
            assertEquals(prefixes[i], Math.round(sizes[i][0] * density), view.getLayoutParams().width);
            assertEquals(prefixes[i], Math.round(sizes[i][1] * density), view.getLayoutParams().height);
        }
    }

    @Test
    public void isSupportChecksPrefixThenFeatureThenNoFill() {
        AdTimingRewardAdLoader loader = new AdTimingRewardAdLoader(adContext);
        // The forbid key below is the base adtimingrwd, even though this prefix carries "-2".
        AdInfo adInfo = new AdInfo("adtimingrwd-2", "42");
        loader.setHasNoFillError(adInfo);
        SettingsEx settings = new SettingsEx(adContext.getContext());
        settings.set("forbid_adtimingrwd", "true");
        // A null AdInfo or a foreign prefix gives 9003 despite the forbid setting, so the prefix
        // check runs first and handles null.
        assertEquals(9003, loader.isSupport(null));
        assertEquals(9003, loader.isSupport(new AdInfo("adtimingitl", "42")));
        // With the right prefix, the forbid setting beats no-fill and gives 9001.
        assertEquals(9001, loader.isSupport(adInfo));
        settings.set("forbid_adtimingrwd", "false");
        // Once the forbid is lifted, the no-fill mark answers 1001.
        assertEquals(1001, loader.isSupport(adInfo));
        // A different id on the same loader is still supported.
        assertEquals(0, loader.isSupport(new AdInfo("adtimingrwd-2", "43")));

        // Native, interstitial and interactive take their prefix exactly; banners by its start.
        assertEquals(9003, new AdTimingAdLoader(adContext).isSupport(new AdInfo("adtimingbanner", "42")));
        assertEquals(9003, new AdTimingInterstitialAdLoader(adContext).isSupport(new AdInfo("adtimingitl-2", "42")));
        assertEquals(9003, new AdTimingInteractiveAdLoader(adContext).isSupport(new AdInfo("adtimingbanner", "42")));
        // The start match accepts even an unlisted 1x1 size.
        assertEquals(0, new AdTimingBannerAdLoader(adContext).isSupport(new AdInfo("adtimingbanner-1x1", "42")));
        assertEquals(9003, new AdTimingBannerAdLoader(adContext).isSupport(new AdInfo("adtiming", "42")));
    }
}
