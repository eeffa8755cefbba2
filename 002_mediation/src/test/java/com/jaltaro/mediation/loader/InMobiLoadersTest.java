/*
 * Drives each InMobi loader through LoadRecorder with an app key already stored. The tests check
 * the native ad and its media view, banner views sized from the prefix, shows going to the load
 * that produced them, the 1003 failure for placements of zero or below, and the order in which
 * isSupport applies its refusals. setUp runs before each test, storing the key and building a
 * started Activity that supplies a view context and the AdContext. Unlike Mintegral, InMobi ids
 * are a single number with no dash.
 */
package com.jaltaro.mediation.loader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltaro.mediation.helper.InMobiHelper;
import com.san.ads.CustomNativeAd;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.BaseAdLoader;
import com.ushareit.ads.base.IBannerAdWrapper;
import com.ushareit.ads.base.LoadRecorder;
import com.ushareit.ads.config.base.SettingsEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InMobiLoadersTest {

    /**
     * Rebuilt in setUp for each test from the Activity's application.
     */
    private AdContext adContext;
    /**
     * The Activity's content frame; only its context is used, to create the native ad's container.
     */
    private ViewGroup content;

    @Before
    public void setUp() {
        // The key is stored before any loader exists, so every load in these tests finds it.
        new SettingsEx(LoadRecorder.startHost()).set("app_key_InMobi", "InMobi");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        adContext = new AdContext(activity.getApplication());
    }

    @Test
    public void nativeAdIsLoadedAndReportsImpressionAndClick() {
        LoadRecorder load = LoadRecorder.load(new InMobiAdLoader(adContext), "inmobi", "123");
        CustomNativeAd nativeAd = load.get();
        assertEquals("Install", nativeAd.getCallToAction());
        // The loaded native ad has no poster URL.
        assertNull(nativeAd.getPosterUrl());
        FrameLayout adView = new FrameLayout(content.getContext());
        // The media view is requested for width 320 and placed inside the ad view before prepare;
        // both views are then passed to attachAndClick.
        View media = nativeAd.getAdMediaView(adView, 320);
        adView.addView(media);
        nativeAd.prepare(adView, null);
        LoadRecorder.attachAndClick(adView, media);
        assertEquals(Arrays.asList("impression", "click"), load.events);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerIsLoadedAtItsSizeAndReportsImpressionAndClick() {
        LoadRecorder load = LoadRecorder.load(new InMobiBannerAdLoader(adContext), "inmobibanner-300x250", "123");
        View view = load.<IBannerAdWrapper>get().getAdView();
        float density = view.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(300 * density), view.getLayoutParams().width);
        assertEquals(Math.round(250 * density), view.getLayoutParams().height);
        // The banner view itself is passed as both arguments to attachAndClick.
        LoadRecorder.attachAndClick(view, view);
        assertEquals(Arrays.asList("impression", "click"), load.events);
    }

    @Test
    public void interstitialAndRewardedAdShowTheirOwnAdWhenALaterAdLoaded() {
        BaseAdLoader[] loaders = {new InMobiInterstitialAdLoader(adContext), new InMobiRewardAdLoader(adContext)};
        String[] prefixes = {"inmobiitl", "inmobirwd"};
        // Parallel arrays: loader i uses prefix i and expects event list i. The rewarded list adds
        // "extra 4" and ends with "extra 3", where the interstitial list ends with "extra 2".
        List<List<String>> events = Arrays.asList(Arrays.asList("impression", "click", "extra 2"),
                Arrays.asList("impression", "click", "extra 4", "extra 3"));
        for (int i = 0; i < loaders.length; i++) {
            // Each loader loads twice before any show. Showing the first ad must report only to
            // the first recorder, and the later recorder must stay empty.
            LoadRecorder first = LoadRecorder.load(loaders[i], prefixes[i], "6303");
            LoadRecorder second = LoadRecorder.load(loaders[i], prefixes[i], "6304");
            assertEquals(prefixes[i], events.get(i), first.showOnce());
            assertTrue(prefixes[i], second.events.isEmpty());
        }
    }

    @Test
    public void placementOfZeroOrLessFailsAsInvalidRequest() {
        // A placement of zero or below, including negative numbers, fails with 1003 on every
        // loader type.
        assertEquals(1003, LoadRecorder.load(new InMobiAdLoader(adContext), "inmobi", "0").error.getCode());
        assertEquals(1003, LoadRecorder.load(new InMobiBannerAdLoader(adContext), "inmobibanner-320x50", "-1").error.getCode());
        assertEquals(1003, LoadRecorder.load(new InMobiInterstitialAdLoader(adContext), "inmobiitl", "0").error.getCode());
        assertEquals(1003, LoadRecorder.load(new InMobiRewardAdLoader(adContext), "inmobirwd", "-5").error.getCode());
    }

    @Test
    public void bannerSizesFollowThePrefixWith320x50ForAnyOther() {
        // Bare and unlisted-size prefixes produce a 320x50 view, while the listed 720x180 keeps
        // its own size.
        String[] prefixes = {"inmobibanner-320x50", "inmobibanner-720x180", "inmobibanner", "inmobibanner-728x90"};
        int[][] sizes = {{320, 50}, {720, 180}, {320, 50}, {320, 50}};
        for (int i = 0; i < prefixes.length; i++) {
            View view = LoadRecorder.load(new InMobiBannerAdLoader(adContext), prefixes[i], "123").<IBannerAdWrapper>get().getAdView();
            // These sizes are compared with the raw dp numbers, with no density factor, unlike the
            // xhdpi test above.
            assertEquals(prefixes[i], sizes[i][0], view.getLayoutParams().width);
            assertEquals(prefixes[i], sizes[i][1], view.getLayoutParams().height);
        }
        String[] known = {"inmobibanner-320x50", "inmobibanner-300x250", "inmobibanner-720x180"};
        int[][] knownSizes = {{320, 50}, {300, 250}, {720, 180}};
        for (int i = 0; i < known.length; i++) {
            // The helper's lookups are checked directly for the three listed sizes.
            assertEquals(knownSizes[i][0], InMobiHelper.getBannerWidth(known[i]));
            assertEquals(knownSizes[i][1], InMobiHelper.getBannerHeight(known[i]));
        }
        // The helper gives width -1 for a bare prefix and height 50 for an unlisted size, so the
        // 320 width of the loaded views above comes from the loader, not from this lookup.
        assertEquals(-1, InMobiHelper.getBannerWidth("inmobibanner"));
        assertEquals(50, InMobiHelper.getBannerHeight("inmobibanner-728x90"));
    }

    @Test
    public void isSupportChecksPrefixThenFeatureThenNoFill() {
        SettingsEx settings = new SettingsEx(adContext.getContext());
        InMobiRewardAdLoader loader = new InMobiRewardAdLoader(adContext);
        AdInfo adInfo = new AdInfo("inmobirwd", "123");
        // All three refusals are set up together so that each assertion shows which one takes
        // priority.
        loader.setHasNoFillError(adInfo);
        settings.set("forbid_inmobirwd", "true");
        // A foreign prefix or a null AdInfo gives 9003 despite the forbid setting, so the prefix
        // check runs first and handles null.
        assertEquals(9003, loader.isSupport(new AdInfo("inmobiitl", "123")));
        assertEquals(9003, loader.isSupport(null));
        // With the right prefix, the forbid setting beats no-fill and gives 9001.
        assertEquals(9001, loader.isSupport(adInfo));
        settings.set("forbid_inmobirwd", "false");
        assertEquals(1001, loader.isSupport(adInfo));
        // Once the forbid is lifted, a load of the no-fill id fails with the same 1001 that
        // isSupport reports.
        assertEquals(1001, LoadRecorder.load(loader, "inmobirwd", "123").error.getCode());
        // A different placement on the same loader is still supported.
        assertEquals(0, loader.isSupport(new AdInfo("inmobirwd", "124")));

        settings.set("forbid_inmobibanner", "true");
        // The banner's forbid key uses the base prefix without the size, so it refuses the sized
        // prefix 300x250.
        assertEquals(9001, new InMobiBannerAdLoader(adContext).isSupport(new AdInfo("inmobibanner-300x250", "123")));
    }

    @Test
    public void prefixesMatchExactlyButBannerAndRewardedByStart() {
        // The native and interstitial loaders take their prefix exactly, refusing the banner
        // prefix and a suffix. The banner and rewarded loaders accept any prefix that starts with
        // their own, even an unlisted size or "-2".
        assertEquals(9003, new InMobiAdLoader(adContext).isSupport(new AdInfo("inmobibanner-320x50", "1")));
        assertEquals(9003, new InMobiInterstitialAdLoader(adContext).isSupport(new AdInfo("inmobiitl-2", "1")));
        assertEquals(0, new InMobiBannerAdLoader(adContext).isSupport(new AdInfo("inmobibanner-728x90", "1")));
        assertEquals(9003, new InMobiBannerAdLoader(adContext).isSupport(new AdInfo("inmobi", "1")));
        assertEquals(0, new InMobiRewardAdLoader(adContext).isSupport(new AdInfo("inmobirwd-2", "1")));
        assertEquals(0, new InMobiAdLoader(adContext).isSupport(new AdInfo("inmobi", "1")));
    }
}
