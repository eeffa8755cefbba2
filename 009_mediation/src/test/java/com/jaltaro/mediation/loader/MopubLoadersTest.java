/*
 * Drives the MoPub native, banner, interstitial and rewarded video loaders through LoadRecorder
 * with a live Activity, which MopubHelperTest shows the SDK needs in order to start. It checks the
 * events each ad reports, that the rewarded loader serves the request it is currently on, that
 * empty ids fail with 8001, and the order of isSupport checks. setUp starts the host and builds
 * the Activity before creating the AdContext.
 */
package com.jaltaro.mediation.loader;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.jaltaro.mediation.helper.MopubHelper;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.san.ads.CustomNativeAd;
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

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MopubLoadersTest {

    private Activity activity;
    private AdContext adContext;

    @Before
    public void setUp() {
        LoadRecorder.startHost();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adContext = new AdContext(activity.getApplication());
    }

    @Test
    public void nativeAdIsLoadedAndReportsImpressionAndClick() {
        LoadRecorder load = LoadRecorder.load(new MoPubAdLoader(adContext), "mopub", "unit-native");
        CustomNativeAd nativeAd = load.get();
        assertEquals("Learn More", nativeAd.getCallToAction());
        FrameLayout adView = new FrameLayout(activity);
        // The ad is prepared on a plain FrameLayout, which is then attached and clicked.
        nativeAd.prepare(adView, null);
        LoadRecorder.attachAndClick(adView);
        assertEquals(Arrays.asList("impression", "click"), load.events);
    }

    @Test
    public void bannerIsLoadedAtItsSizeAndReportsItsClick() {
        LoadRecorder load = LoadRecorder.load(new MopubBannerAdLoader(adContext), "mopubbanner-300x250", "unit-banner");
        View view = load.<IBannerAdWrapper>get().getAdView();
        float density = view.getResources().getDisplayMetrics().density;
        // A height of 250dp comes from the 300x250 prefix and is converted to pixels by density.
        assertEquals(Math.round(250 * density), view.getLayoutParams().height);
        LoadRecorder.attachAndClick(view);
        // This banner reports only the click, with no impression, unlike the AdColony and TopOn
        // banners.
        assertEquals(Collections.singletonList("click"), load.events);
    }

    @Test
    public void interstitialIsShownOnce() {
        LoadRecorder load = LoadRecorder.load(new MopubInterstitialLoader(adContext), "mopubitl", "unit-interstitial");
        assertEquals(Arrays.asList("impression", "click", "extra 2"), load.showOnce());
    }

    @Test
    public void rewardedVideoRewardsThenCloses() {
        LoadRecorder load = LoadRecorder.load(new MopubRewardedVideoAdLoader(adContext), "mopubrwd", "unit-rewarded");
        assertEquals(Arrays.asList("impression", "click", "extra 4", "extra 3"), load.showOnce());
    }

    /** The loader's one video ad follows the current request, not the first one. */
    @Test
    public void rewardedVideoFollowsTheCurrentRequest() {
        MopubRewardedVideoAdLoader loader = new MopubRewardedVideoAdLoader(adContext);
        // Requests a and b load; request c is left pending when show is called.
        LoadRecorder.load(loader, "mopubrwd", "unit-a");
        LoadRecorder second = LoadRecorder.load(loader, "mopubrwd", "unit-b");
        LoadRecorder third = new LoadRecorder();
        loader.requestLoad(new AdInfo("mopubrwd", "unit-c"), third);
        // After b's ad is shown, the pending request c fails with 9017, b's video is used up while
        // a's stays available, and b reports the full rewarded sequence.
        second.<IRewardAdWrapper>get().show();
        LoadRecorder.settle();
        assertEquals(9017, third.error.getCode());
        assertFalse(MoPubRewardedVideos.hasRewardedVideo("unit-b"));
        assertTrue(MoPubRewardedVideos.hasRewardedVideo("unit-a"));
        assertEquals(Arrays.asList("impression", "click", "extra 4", "extra 3"), second.events);
    }

    @Test
    public void emptyIdFailsAsInvalidRequest() {
        // The SDK starts with the id of a load, so it runs already when an empty id comes.
        MopubHelper.initialize(activity, "unit", null);
        // Settle lets the SDK finish starting before the loads are made.
        LoadRecorder.settle();
        // Once the SDK is running, each loader fails an empty id with 8001.
        assertEquals(8001, LoadRecorder.load(new MoPubAdLoader(adContext), "mopub", "").error.getCode());
        assertEquals(8001, LoadRecorder.load(new MopubInterstitialLoader(adContext), "mopubitl", "").error.getCode());
        assertEquals(8001, LoadRecorder.load(new MopubRewardedVideoAdLoader(adContext), "mopubrwd", "").error.getCode());
    }

    @Test
    public void isSupportChecksPrefixThenFeatureThenNoFill() {
        BaseAdLoader[] loaders = {new MoPubAdLoader(adContext), new MopubBannerAdLoader(adContext),
                new MopubInterstitialLoader(adContext), new MopubRewardedVideoAdLoader(adContext)};
        String[] prefixes = {"mopub", "mopubbanner-320x50", "mopubitl", "mopubrwd"};
        // The forbid key uses the feature name, which for the banner drops the size suffix;
        // Fyber's key uses the full prefix.
        String[] features = {"mopub", "mopubbanner", "mopubitl", "mopubrwd"};
        SettingsEx settings = new SettingsEx(adContext.getContext());
        for (int i = 0; i < loaders.length; i++) {
            AdInfo adInfo = new AdInfo(prefixes[i], "unit");
            loaders[i].setHasNoFillError(adInfo);
            settings.set("forbid_" + features[i], "true");
            // A foreign prefix and null give 9003 before the forbid or the mark count.
            assertEquals(prefixes[i], 9003, loaders[i].isSupport(new AdInfo("nosuch", "unit")));
            assertEquals(prefixes[i], 9003, loaders[i].isSupport(null));
            assertEquals(prefixes[i], 9001, loaders[i].isSupport(adInfo));
            settings.set("forbid_" + features[i], "false");
            // With the feature allowed, the mark on unit gives 1001, and any other id gives 0.
            assertEquals(prefixes[i], 1001, loaders[i].isSupport(adInfo));
            assertEquals(prefixes[i], 0, loaders[i].isSupport(new AdInfo(prefixes[i], "other")));
        }
    }
}
