/*
 * Robolectric tests that the IronSource banner, interstitial and rewarded loaders deliver ads,
 * report impression, click and extra events, and refuse loads by the expected rules. Before each
 * test, setUp stores the app key and brings up a fully set-up Activity so the SDK can start. Each
 * test then loads through LoadRecorder and compares the event names it recorded. The interstitial
 * and rewarded loaders are shared across tests, so a test must not leave an unshown ad behind in
 * them.
 */
package com.jaltaro.mediation.loader;

import android.app.Activity;
import android.view.View;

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

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class IronSourceLoadersTest {

    // The demand-only listeners are registered once per process, by the first loader that loads:
    // only that instance hears the SDK, so every test here loads through the same two.
    private static IronSourceInterstitialAdLoader interstitial;
    private static IronSourceRewardAdLoader rewarded;

    /**
     * Rebuilt before each test from the fresh Activity's application.
     */
    private AdContext adContext;

    @Before
    public void setUp() {
        // The key is stored before anything loads; IronSourceHelperTest shows that start-up waits
        // for this key and for a resumed Activity.
        new SettingsEx(LoadRecorder.startHost()).set("app_key_IronSource", "key");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        adContext = new AdContext(activity.getApplication());
        // The loaders are created only on the first test, since later tests must reuse the
        // instances that registered the SDK listeners.
        if (interstitial == null) {
            interstitial = new IronSourceInterstitialAdLoader(adContext);
            rewarded = new IronSourceRewardAdLoader(adContext);
        }
    }

    @Test
    public void bannerIsLoadedAndReportsImpressionAndClick() {
        // The prefix carries the banner size, 320x50.
        LoadRecorder load = LoadRecorder.load(new IronSourceBannerAdLoader(adContext), "ironsourcebanner-320x50", "banner");
        View view = load.<IBannerAdWrapper>get().getAdView();
        LoadRecorder.attachAndClick(view);
        assertEquals(Arrays.asList("impression", "click"), load.events);
    }

    @Test
    public void interstitialIsShownOnce() {
        LoadRecorder load = LoadRecorder.load(interstitial, "ironsourceitl", "itl");
        // The events come in this order, with "extra 2" after the click.
        assertEquals(Arrays.asList("impression", "click", "extra 2"), load.showOnce());
    }

    @Test
    public void rewardedVideoRewardsThenCloses() {
        LoadRecorder load = LoadRecorder.load(rewarded, "ironsourcerwd", "rwd");
        // The rewarded ad adds "extra 4" carrying the placement id before "extra 2".
        assertEquals(Arrays.asList("impression", "click", "extra 4 {placement=rwd}", "extra 2"), load.showOnce());
    }

    @Test
    public void anUnshownAdRefusesTheNextLoadWith9018UntilItIsShown() {
        for (BaseAdLoader loader : new BaseAdLoader[]{interstitial, rewarded}) {
            String prefix = loader == interstitial ? "ironsourceitl" : "ironsourcerwd";
            LoadRecorder first = LoadRecorder.load(loader, prefix, "first");
            // A second load while the first ad is unshown fails with 9018.
            assertEquals(prefix, 9018, LoadRecorder.load(loader, prefix, "second").error.getCode());
            first.showOnce();
            LoadRecorder second = LoadRecorder.load(loader, prefix, "second");
            assertNotNull(prefix, second.ad);
            // The second ad is shown too, so the shared loader holds no unshown ad that would
            // refuse later tests' loads with 9018.
            second.showOnce();
        }
    }

    @Test
    public void overlappingLoadsOfTwoPlacementsEachAnswerTheirOwnRequest() {
        for (BaseAdLoader loader : new BaseAdLoader[]{interstitial, rewarded}) {
            String prefix = loader == interstitial ? "ironsourceitl" : "ironsourcerwd";
            LoadRecorder first = new LoadRecorder();
            LoadRecorder second = new LoadRecorder();
            AdInfo two = new AdInfo(prefix, "two");
            loader.requestLoad(new AdInfo(prefix, "one"), first);
            // requestLoad only queues both requests; the explicit doStartLoad below starts the
            // second one before settle answers the first.
            loader.requestLoad(two, second);
            // As a host that runs loads side by side: the second starts before the first is answered.
            if (loader == interstitial) {
                interstitial.doStartLoad(two);
            } else {
                rewarded.doStartLoad(two);
            }
            LoadRecorder.settle();
            assertNotNull(prefix, first.ad);
            // Only the first two events are compared, since the rewarded ad records more; getting
            // impression and click on each recorder shows that each answer reached its own
            // request.
            assertEquals(prefix, Arrays.asList("impression", "click"), first.showOnce().subList(0, 2));
            assertEquals(prefix, Arrays.asList("impression", "click"), second.showOnce().subList(0, 2));
        }
    }

    @Test
    public void emptyIdFailsAsInvalidRequest() {
        LoadRecorder banner = LoadRecorder.load(new IronSourceBannerAdLoader(adContext), "ironsourcebanner-320x50", "");
        // An empty placement id fails the banner with code 1, and its message names SDK error
        // 1020.
        assertEquals(1, banner.error.getCode());
        assertEquals("IronSourceError 1020: empty placement id", banner.error.getMessage());
        // Interstitial and rewarded give 1003 instead, the same code parseISError gives for 1020.
        assertEquals(1003, LoadRecorder.load(interstitial, "ironsourceitl", "").error.getCode());
        assertEquals(1003, LoadRecorder.load(rewarded, "ironsourcerwd", "").error.getCode());
    }

    @Test
    public void isSupportChecksPrefixThenFeatureThenNoFill() {
        SettingsEx settings = new SettingsEx(adContext.getContext());
        BaseAdLoader[] loaders = {new IronSourceBannerAdLoader(adContext), new IronSourceInterstitialAdLoader(adContext), new IronSourceRewardAdLoader(adContext)};
        String[] prefixes = {"ironsourcebanner-320x50", "ironsourceitl", "ironsourcerwd"};
        for (int i = 0; i < loaders.length; i++) {
            BaseAdLoader loader = loaders[i];
            AdInfo adInfo = new AdInfo(prefixes[i], "p");
            // The no-fill mark and the feature ban are both set first, so the assertions below
            // show which check wins.
            loader.setHasNoFillError(adInfo);
            settings.set("forbid_" + prefixes[i], "true");
            // A foreign prefix, taken from the next loader via (i + 1) % 3 so that i = 2 uses
            // prefixes[0], gives 9003 ahead of the ban.
            assertEquals(prefixes[i], 9003, loader.isSupport(new AdInfo(prefixes[(i + 1) % 3], "p")));
            assertEquals(prefixes[i], 9003, loader.isSupport(null));
            // The ban gives 9001 ahead of the no-fill 1001.
            assertEquals(prefixes[i], 9001, loader.isSupport(adInfo));
            settings.set("forbid_" + prefixes[i], "false");
            assertEquals(prefixes[i], 1001, loader.isSupport(adInfo));
            // Placement "q" under the same prefix is accepted, so the no-fill mark is per
            // placement.
            assertEquals(prefixes[i], 0, loader.isSupport(new AdInfo(prefixes[i], "q")));
        }
        // The banner loader accepts a longer prefix, while interstitial and rewarded refuse a
        // suffixed prefix with 9003.
        assertEquals(0, loaders[0].isSupport(new AdInfo("ironsourcebanner-320x50-b", "q")));
        assertEquals(9003, loaders[1].isSupport(new AdInfo("ironsourceitl-b", "q")));
        assertEquals(9003, loaders[2].isSupport(new AdInfo("ironsourcerwd-b", "q")));
    }
}
