/*
 * Drives the AdColony banner, interstitial and rewarded loaders through LoadRecorder against a
 * Robolectric Activity. It checks the events each shown ad reports, how an empty zone id fails and
 * marks its placement, banner sizes parsed from the prefix, and the order of checks inside
 * isSupport. setUp stores an app key and builds an Activity before the AdContext is made, and each
 * test builds its own loaders from that shared AdContext.
 */
package com.jaltaro.mediation.loader;

import android.app.Activity;
import android.view.View;

import com.jaltaro.mediation.helper.AdColonyHelper;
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

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdColonyLoadersTest {

    /**
     * The size is carried in the prefix; bannerSizes shows the helper reading 320 and 50 from it.
     */
    private static final String BANNER = "adcolonybanner-320x50";

    private AdContext adContext;

    @Before
    public void setUp() {
        // The key is set before any load, since AdColonyHelperTest shows that configuration waits
        // for app_key_AdColony.
        new SettingsEx(LoadRecorder.startHost()).set("app_key_AdColony", "app1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        adContext = new AdContext(activity.getApplication());
    }

    @Test
    public void bannerIsLoadedAt320x50AndReportsImpressionAndClick() {
        LoadRecorder load = LoadRecorder.load(new AdColonyBannerAdLoader(adContext), BANNER, "zb");
        View view = load.<IBannerAdWrapper>get().getAdView();
        // Layout params are in pixels, so the expected size is dp times density; at density 1.5,
        // 320x50 would give 480x75.
        float density = view.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(320 * density), view.getLayoutParams().width);
        assertEquals(Math.round(50 * density), view.getLayoutParams().height);
        LoadRecorder.attachAndClick(view);
        // The events must arrive in this order, impression before click.
        assertEquals(Arrays.asList("impression", "click"), load.events);
    }

    @Test
    public void interstitialIsShownOnce() {
        LoadRecorder load = LoadRecorder.load(new AdColonyInterstitialAdLoader(adContext), "adcolonyitl", "zi");
        // showOnce returns the events of one show; the interstitial ends with extra 2 after the
        // impression and click.
        assertEquals(Arrays.asList("impression", "click", "extra 2"), load.showOnce());
    }

    @Test
    public void rewardedAdReportsItsRewardThenCloses() {
        LoadRecorder load = LoadRecorder.load(new AdColonyRewardAdLoader(adContext), "adcolonyrwd", "zr");
        // A completed rewarded view reports extra 4 with the reward amount and type, and only then
        // the closing extra 3.
        assertEquals(Arrays.asList("impression", "click", "extra 4 {reward_amount=1, reward_type=reward}", "extra 3"), load.showOnce());

        // Closed before the video's end: the reward is not earned, so only the close is reported.
        LoadRecorder closedEarly = LoadRecorder.load(new AdColonyRewardAdLoader(adContext), "adcolonyrwd", "zr");
        IRewardAdWrapper ad = closedEarly.get();
        // Destroying right after show stands for closing the ad early; settle lets pending
        // callbacks run before the events are read.
        ad.show();
        ad.destroy();
        LoadRecorder.settle();
        assertEquals(Arrays.asList("impression", "click", "extra 3"), closedEarly.events);
    }

    @Test
    public void notFilledMarksTheFullScreenPlacementsOnly() {
        BaseAdLoader[] loaders = {new AdColonyInterstitialAdLoader(adContext), new AdColonyRewardAdLoader(adContext)};
        String[] prefixes = {"adcolonyitl", "adcolonyrwd"};
        for (int i = 0; i < loaders.length; i++) {
            // An empty zone id fails the load with 1001 and marks that placement, so isSupport
            // then answers 1001 for the same prefix and empty id, while id z still gets 0.
            assertEquals(1001, LoadRecorder.load(loaders[i], prefixes[i], "").error.getCode());
            assertEquals(1001, loaders[i].isSupport(new AdInfo(prefixes[i], "")));
            assertEquals(0, loaders[i].isSupport(new AdInfo(prefixes[i], "z")));
        }
        AdColonyBannerAdLoader banner = new AdColonyBannerAdLoader(adContext);
        // The banner treats an empty id differently: the load fails with code 1 and no mark is
        // left, so isSupport stays at 0.
        assertEquals(1, LoadRecorder.load(banner, BANNER, "").error.getCode());
        assertEquals(0, banner.isSupport(new AdInfo(BANNER, "")));
    }

    @Test
    public void bannerSizes() {
        assertEquals(320, AdColonyHelper.getBannerWidth(BANNER));
        assertEquals(50, AdColonyHelper.getBannerHeight(BANNER));
        // Only 320x50 is sized; the 300x250 prefix gets width -1 and height -2.
        assertEquals(-1, AdColonyHelper.getBannerWidth("adcolonybanner-300x250"));
        assertEquals(-2, AdColonyHelper.getBannerHeight("adcolonybanner-300x250"));
    }

    @Test
    public void isSupportChecksPrefixThenFeatureThenNoFill() {
        SettingsEx settings = new SettingsEx(adContext.getContext());
        AdColonyBannerAdLoader banner = new AdColonyBannerAdLoader(adContext);
        AdInfo bannerInfo = new AdInfo(BANNER, "zb");
        AdInfo otherPrefix = new AdInfo("adcolonyitl", "zb");
        // Marks are set for the banner prefix and for a foreign prefix, and the feature is then
        // forbidden, so the asserts below show which check wins.
        banner.setHasNoFillError(bannerInfo);
        banner.setHasNoFillError(otherPrefix);
        settings.set("forbid_adcolony", "true");
        // Null, an empty prefix and a foreign prefix all get 9003 despite the forbid and the
        // marks, so the prefix check comes first.
        assertEquals(9003, banner.isSupport(null));
        assertEquals(9003, banner.isSupport(new AdInfo("", "zb")));
        assertEquals(9003, banner.isSupport(otherPrefix));
        // With the right prefix and forbid_adcolony set to true, 9001 wins over the no-fill mark.
        assertEquals(9001, banner.isSupport(bannerInfo));
        settings.set("forbid_adcolony", "false");
        // Once the feature is allowed, the mark shows as 1001; a longer prefix that begins with
        // the banner prefix is accepted and, being unmarked, gives 0.
        assertEquals(1001, banner.isSupport(bannerInfo));
        assertEquals(0, banner.isSupport(new AdInfo(BANNER + "-x", "zb")));

        BaseAdLoader[] loaders = {new AdColonyInterstitialAdLoader(adContext), new AdColonyRewardAdLoader(adContext)};
        String[] prefixes = {"adcolonyitl", "adcolonyrwd"};
        for (int i = 0; i < loaders.length; i++) {
            AdInfo marked = new AdInfo(prefixes[i], "z");
            // prefixes[1 - i] swaps itl and rwd, giving each full-screen loader an AdInfo of the
            // other kind.
            AdInfo markedOther = new AdInfo(prefixes[1 - i], "z");
            loaders[i].setHasNoFillError(marked);
            loaders[i].setHasNoFillError(markedOther);
            assertEquals(9003, loaders[i].isSupport(null));
            assertEquals(9003, loaders[i].isSupport(markedOther));
            // The mark holds only for its exact prefix and id, so z2 under the same prefix gives
            // 0.
            assertEquals(1001, loaders[i].isSupport(marked));
            assertEquals(0, loaders[i].isSupport(new AdInfo(prefixes[i], "z2")));
        }
    }
}
