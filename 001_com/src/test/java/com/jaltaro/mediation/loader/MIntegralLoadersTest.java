/*
 * Drives each Mintegral loader through LoadRecorder with an app key already stored. The tests
 * check the native ad, the banner view at its size, the events from showing each full-screen ad,
 * the 1003 failure for ids without a usable unit, and the order in which isSupport applies its
 * refusals. setUp runs before every test: it stores the key and builds a started Activity, whose
 * content view and application supply a view context and the AdContext. Events are compared as
 * ordered lists, so an extra or reordered callback fails a test.
 */
package com.jaltaro.mediation.loader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.san.ads.CustomNativeAd;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MIntegralLoadersTest {

    /**
     * Rebuilt in setUp for each test from the Activity's application.
     */
    private AdContext adContext;
    /**
     * The Activity's content frame; only its context is used, to create ad views with an Activity
     * context.
     */
    private ViewGroup content;

    @Before
    public void setUp() {
        // The key goes into settings before any loader exists, so every load in these tests finds
        // it.
        new SettingsEx(LoadRecorder.startHost()).set("app_key_Mintegral", "key_id");
        // setup() drives the Activity through its start-up callbacks, so its content view exists
        // for findViewById.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        adContext = new AdContext(activity.getApplication());
    }

    @Test
    public void nativeAdReportsImpressionAndClickAsItselfWhenALaterAdLoaded() {
        // One loader serves two loads, to show that the second load does not take over the first
        // ad's callbacks.
        MIntegralAdLoader loader = new MIntegralAdLoader(adContext);
        LoadRecorder load = LoadRecorder.load(loader, "mv", "123-456");
        LoadRecorder later = LoadRecorder.load(loader, "mv", "124-457");
        CustomNativeAd nativeAd = load.get();
        assertEquals("Install", nativeAd.getCallToAction());
        FrameLayout adView = new FrameLayout(content.getContext());
        // prepare binds the ad to the view before attachAndClick produces the impression and click
        // checked below.
        nativeAd.prepare(adView, null);
        LoadRecorder.attachAndClick(adView);
        // Both events arrive on the first recorder and none on the later one, even though the
        // later load finished after it.
        assertEquals(Arrays.asList("impression", "click"), load.events);
        assertTrue(later.events.isEmpty());
    }

    @Test
    public void bannerIsLoadedAtItsSizeAndReportsImpressionAndClick() {
        LoadRecorder load = LoadRecorder.load(new MIntegralBannerAdLoader(adContext), "mvbanner-300x250", "123-456");
        View view = load.<IBannerAdWrapper>get().getAdView();
        // Layout params are in pixels, so the expected 250 dp height is scaled by density and
        // rounded; at density 1.5 that gives 375.
        float density = view.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(250 * density), view.getLayoutParams().height);
        LoadRecorder.attachAndClick(view);
        assertEquals(Arrays.asList("impression", "click"), load.events);
    }

    @Test
    public void interstitialIsShownOnce() {
        LoadRecorder load = LoadRecorder.load(new MIntegralInterstitialAdLoader(adContext), "mvitl", "123-456");
        // showOnce returns, in order, the events recorded by a single show.
        assertEquals(Arrays.asList("impression", "click", "extra 2"), load.showOnce());
    }

    @Test
    public void interactiveAdIsShownOnce() {
        LoadRecorder load = LoadRecorder.load(new MIntegralInteractiveAdLoader(adContext), "mvitli", "123-456");
        assertEquals(Arrays.asList("impression", "click", "extra 2"), load.showOnce());
    }

    @Test
    public void interstitialVideoIsShownOnce() {
        LoadRecorder load = LoadRecorder.load(new MIntegralInterstitialVideoAdLoader(adContext), "mvitlv", "123-456");
        assertEquals(Arrays.asList("impression", "click", "extra 2"), load.showOnce());
    }

    @Test
    public void rewardedVideoRewardsThenCloses() {
        LoadRecorder load = LoadRecorder.load(new MIntegralRewardedAdLoader(adContext), "mvrwd", "123-456");
        // The rewarded ad records one event more than the interstitials, "extra 4", and it comes
        // before the "extra 2" that they share.
        assertEquals(Arrays.asList("impression", "click", "extra 4", "extra 2"), load.showOnce());
    }

    @Test
    public void idWithoutUnitPartFailsAsInvalidRequest() {
        // Three id shapes fail with 1003 before any ad is made: no dash, an empty unit after the
        // dash, and three parts. These match the empty unit ids in the helper test.
        assertEquals(1003, LoadRecorder.load(new MIntegralInterstitialAdLoader(adContext), "mvitl", "123").error.getCode());
        assertEquals(1003, LoadRecorder.load(new MIntegralAdLoader(adContext), "mv", "123-").error.getCode());
        assertEquals(1003, LoadRecorder.load(new MIntegralRewardedAdLoader(adContext), "mvrwd", "1-2-3").error.getCode());
    }

    @Test
    public void recentNoFillRefusesThePlacementOnly() {
        MIntegralInterstitialAdLoader loader = new MIntegralInterstitialAdLoader(adContext);
        // Marking this exact AdInfo as no-fill makes isSupport answer 1001 for its id.
        loader.setHasNoFillError(new AdInfo("mvitl", "123-456"));
        assertEquals(1001, loader.isSupport(new AdInfo("mvitl", "123-456")));
        // A load of the refused id fails with the same 1001 and gives no ad.
        LoadRecorder refused = LoadRecorder.load(loader, "mvitl", "123-456");
        assertEquals(1001, refused.error.getCode());
        assertNull(refused.ad);
        // Another unit id on the same loader is still supported (0), so the no-fill mark does not
        // cover the whole loader.
        assertEquals(0, loader.isSupport(new AdInfo("mvitl", "123-457")));
    }

    @Test
    public void isSupportChecksPrefixThenFeatureThenNoFill() {
        MIntegralRewardedAdLoader loader = new MIntegralRewardedAdLoader(adContext);
        AdInfo adInfo = new AdInfo("mvrwd", "123-456");
        // All three refusals are set up together so that each assertion shows which one takes
        // priority.
        loader.setHasNoFillError(adInfo);
        new SettingsEx(adContext.getContext()).set("forbid_mvrwd", "true");
        // A foreign prefix or a null AdInfo gives 9003 even while the feature is forbidden. The
        // prefix check therefore runs first and handles null.
        assertEquals(9003, loader.isSupport(new AdInfo("mvitl", "123-456")));
        assertEquals(9003, loader.isSupport(null));
        // With the right prefix, the forbid setting beats no-fill and gives 9001.
        assertEquals(9001, loader.isSupport(adInfo));
        new SettingsEx(adContext.getContext()).set("forbid_mvrwd", "false");
        // Lifting the forbid setting leaves only the no-fill answer, 1001.
        assertEquals(1001, loader.isSupport(adInfo));
        assertEquals(0, loader.isSupport(new AdInfo("mvrwd", "123-457")));
    }

    @Test
    public void prefixesMatchExactlyButBannersBySizeSuffix() {
        // mvitl refuses mvitli and mv refuses mvitl, so sharing a start with the loader's prefix
        // is not enough.
        assertEquals(9003, new MIntegralInterstitialAdLoader(adContext).isSupport(new AdInfo("mvitli", "1-2")));
        assertEquals(9003, new MIntegralAdLoader(adContext).isSupport(new AdInfo("mvitl", "1-2")));
        // The banner loader accepts a prefix with a size suffix but refuses the bare native prefix
        // mv.
        assertEquals(0, new MIntegralBannerAdLoader(adContext).isSupport(new AdInfo("mvbanner-720x180", "1-2")));
        assertTrue(new MIntegralBannerAdLoader(adContext).isSupport(new AdInfo("mv", "1-2")) == 9003);
    }
}
