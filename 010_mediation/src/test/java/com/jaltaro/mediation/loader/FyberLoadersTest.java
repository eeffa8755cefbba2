/*
 * Drives the Fyber banner, interstitial and rewarded video loaders through LoadRecorder after
 * setUp stores an app key and builds an Activity. It checks the events shown ads report, and that
 * destroying an older banner from the same loader leaves a newer one working. It also checks the
 * codes of failed loads, that a recorded no-fill stops full-screen loads, and the order of
 * isSupport checks.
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
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class FyberLoadersTest {

    private AdContext adContext;

    @Before
    public void setUp() {
        new SettingsEx(LoadRecorder.startHost()).set("app_key_Fyber", "key_id");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        adContext = new AdContext(activity.getApplication());
    }

    @Test
    public void bannerReportsImpressionAndClick() {
        LoadRecorder load = LoadRecorder.load(new FyberBannerAdLoader(adContext), "fyberbanner-320x50", "123456");
        View view = load.<IBannerAdWrapper>get().getAdView();
        LoadRecorder.attachAndClick(view);
        assertEquals(Arrays.asList("impression", "click"), load.events);
    }

    @Test
    public void destroyingAnEarlierBannerLeavesTheNewerOneWorking() {
        FyberBannerAdLoader loader = new FyberBannerAdLoader(adContext);
        // Two banners come from one loader with different ids; destroying the earlier one must
        // leave the newer view reporting both events.
        IBannerAdWrapper earlier = LoadRecorder.load(loader, "fyberbanner-320x50", "123456").get();
        LoadRecorder newer = LoadRecorder.load(loader, "fyberbanner-320x50", "123457");
        earlier.destroy();
        LoadRecorder.attachAndClick(newer.<IBannerAdWrapper>get().getAdView());
        assertEquals(Arrays.asList("impression", "click"), newer.events);
    }

    @Test
    public void interstitialIsShownOnce() {
        LoadRecorder load = LoadRecorder.load(new FyberInterstitialAdLoader(adContext), "fyberitl", "123456");
        assertEquals(Arrays.asList("impression", "click", "extra 2"), load.showOnce());
    }

    @Test
    public void rewardedVideoRewardsThenCloses() {
        LoadRecorder load = LoadRecorder.load(new FyberRewardedVideoAdLoader(adContext), "fyberrwd", "123456");
        assertEquals(Arrays.asList("impression", "click", "extra 4", "extra 3"), load.showOnce());
    }

    @Test
    public void failedRequestGivesCode1ForBannerAnd0ForFullScreen() {
        LoadRecorder banner = LoadRecorder.load(new FyberBannerAdLoader(adContext), "fyberbanner-320x50", "");
        // A banner failure carries code 1 and the message INVALID_INPUT, while the full-screen
        // loaders report an empty id with code 0.
        assertEquals(1, banner.error.getCode());
        assertEquals("INVALID_INPUT", banner.error.getMessage());
        assertEquals(0, LoadRecorder.load(new FyberInterstitialAdLoader(adContext), "fyberitl", "").error.getCode());
        assertEquals(0, LoadRecorder.load(new FyberRewardedVideoAdLoader(adContext), "fyberrwd", "").error.getCode());
    }

    @Test
    public void recentNoFillFailsFullScreenLoadsWith1001() {
        BaseAdLoader[] loaders = {new FyberInterstitialAdLoader(adContext), new FyberRewardedVideoAdLoader(adContext)};
        String[] prefixes = {"fyberitl", "fyberrwd"};
        for (int i = 0; i < loaders.length; i++) {
            // The mark is set before the load, so the load fails with 1001 and yields no ad.
            loaders[i].setHasNoFillError(new AdInfo(prefixes[i], "123456"));
            LoadRecorder refused = LoadRecorder.load(loaders[i], prefixes[i], "123456");
            assertEquals(1001, refused.error.getCode());
            assertNull(refused.ad);
        }
    }

    @Test
    public void isSupportChecksPrefixThenFeatureThenNoFill() {
        BaseAdLoader[] loaders = {new FyberBannerAdLoader(adContext), new FyberInterstitialAdLoader(adContext),
                new FyberRewardedVideoAdLoader(adContext)};
        String[] prefixes = {"fyberbanner-320x50", "fyberitl", "fyberrwd"};
        SettingsEx settings = new SettingsEx(adContext.getContext());
        for (int i = 0; i < loaders.length; i++) {
            AdInfo adInfo = new AdInfo(prefixes[i], "123456");
            loaders[i].setHasNoFillError(adInfo);
            // The forbid key here is the whole prefix, size suffix included.
            settings.set("forbid_" + prefixes[i], "true");
            assertEquals(9003, loaders[i].isSupport(null));
            assertEquals(9003, loaders[i].isSupport(new AdInfo("", "123456")));
            // (i + 1) % 3 picks the next loader's prefix, so each loader is shown a foreign one.
            assertEquals(9003, loaders[i].isSupport(new AdInfo(prefixes[(i + 1) % 3], "123456")));
            assertEquals(9001, loaders[i].isSupport(adInfo));
            settings.set("forbid_" + prefixes[i], "false");
            assertEquals(1001, loaders[i].isSupport(adInfo));
            // The mark is per id, so 123457 gives 0.
            assertEquals(0, loaders[i].isSupport(new AdInfo(prefixes[i], "123457")));
        }
    }
}
