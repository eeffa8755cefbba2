/*
 * Exercises the TopOn native, banner, interstitial and rewarded loaders through LoadRecorder. It
 * checks the events a shown ad reports, how empty or blank placement ids fail, that a recorded
 * no-fill stops a native load, and the order of isSupport checks. setUp writes app_key_TopOn and
 * builds an Activity whose content view supplies the Context for native ad views. Each test then
 * makes its own loaders from the shared AdContext.
 */
package com.jaltaro.mediation.loader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.NativeAd;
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

@RunWith(RobolectricTestRunner.class)
public class ToponLoadersTest {

    private AdContext adContext;
    private ViewGroup content;

    @Before
    public void setUp() {
        // key_id has the id_key form that ToponRulesTest shows the SDK needs before it will start.
        new SettingsEx(LoadRecorder.startHost()).set("app_key_TopOn", "key_id");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The content view is kept only for its Context, from which the native ad view is built.
        content = activity.findViewById(android.R.id.content);
        adContext = new AdContext(activity.getApplication());
    }

    @Test
    public void nativeAdIsRenderedAndReportsImpressionAndClick() {
        LoadRecorder load = LoadRecorder.load(new ToponAdLoader(adContext), "topon", "123456");
        NativeAd nativeAd = load.get();
        ATNativeAdView view = new ATNativeAdView(content.getContext());
        // The loaded ad is rendered into an ATNativeAdView, and that view is then attached and
        // clicked; the two events are expected in this order.
        nativeAd.renderAdView(view);
        LoadRecorder.attachAndClick(view);
        assertEquals(Arrays.asList("impression", "click"), load.events);
    }

    @Test
    public void bannerViewIsShownAndReportsImpressionAndClick() {
        LoadRecorder load = LoadRecorder.load(new ToponBannerAdLoader(adContext), "toponbanner-300x250", "123456");
        View view = load.<IBannerAdWrapper>get().getAdView();
        // The banner view must come back from the loader already VISIBLE.
        assertEquals(View.VISIBLE, view.getVisibility());
        LoadRecorder.attachAndClick(view);
        assertEquals(Arrays.asList("impression", "click"), load.events);
    }

    @Test
    public void interstitialIsShownOnce() {
        LoadRecorder load = LoadRecorder.load(new ToponInterstitialAdLoader(adContext), "toponitl", "123456");
        assertEquals(Arrays.asList("impression", "click", "extra 2"), load.showOnce());
    }

    @Test
    public void rewardedVideoRewardsThenCloses() {
        LoadRecorder load = LoadRecorder.load(new ToponRewardAdLoader(adContext), "toponrwd", "123456");
        // The rewarded flow ends with extra 4 then extra 3, with no reward details attached,
        // unlike the AdColony rewarded test.
        assertEquals(Arrays.asList("impression", "click", "extra 4", "extra 3"), load.showOnce());
    }

    @Test
    public void failedFullScreenLoadMarksItsPlacementNoFill() {
        ToponInterstitialAdLoader interstitial = new ToponInterstitialAdLoader(adContext);
        // A single space counts as an empty id: the failure carries 1001 and the message
        // "placement id is empty". The placement is also marked, so isSupport gives 1001 for that
        // id but 0 for 123456.
        LoadRecorder failed = LoadRecorder.load(interstitial, "toponitl", " ");
        assertEquals(1001, failed.error.getCode());
        assertEquals("placement id is empty", failed.error.getMessage());
        assertEquals(1001, interstitial.isSupport(new AdInfo("toponitl", " ")));
        assertEquals(0, interstitial.isSupport(new AdInfo("toponitl", "123456")));

        ToponRewardAdLoader reward = new ToponRewardAdLoader(adContext);
        // The rewarded loader handles a truly empty id the same way.
        assertEquals(1001, LoadRecorder.load(reward, "toponrwd", "").error.getCode());
        assertEquals(1001, reward.isSupport(new AdInfo("toponrwd", "")));
    }

    @Test
    public void nativeAndBannerFailuresAreNoFillAndARecordedNoFillStopsTheNativeLoad() {
        // A native load with an empty id and a banner load with a blank id also fail with 1001.
        assertEquals(1001, LoadRecorder.load(new ToponAdLoader(adContext), "topon", "").error.getCode());
        assertEquals(1001, LoadRecorder.load(new ToponBannerAdLoader(adContext), "toponbanner-320x50", " ").error.getCode());

        ToponAdLoader loader = new ToponAdLoader(adContext);
        // The real placement is marked first, so the next native load fails with 1001 and yields
        // no ad; the mark is thus honoured during the load, not only by isSupport.
        loader.setHasNoFillError(new AdInfo("topon", "123456"));
        LoadRecorder refused = LoadRecorder.load(loader, "topon", "123456");
        assertEquals(1001, refused.error.getCode());
        assertNull(refused.ad);
    }

    @Test
    public void isSupportChecksPrefixThenFeatureThenNoFill() {
        SettingsEx settings = new SettingsEx(adContext.getContext());
        ToponAdLoader nativeLoader = new ToponAdLoader(adContext);
        ToponBannerAdLoader banner = new ToponBannerAdLoader(adContext);
        AdInfo nativeInfo = new AdInfo("topon", "123456");
        AdInfo bannerInfo = new AdInfo("toponbanner-728x90", "123456");
        nativeLoader.setHasNoFillError(nativeInfo);
        banner.setHasNoFillError(bannerInfo);
        // Native and banner are switched off by separate keys.
        settings.set("forbid_topon", "true");
        settings.set("forbid_toponbanner", "true");
        // The native loader answers 9003 for toponitl even though that string begins with topon;
        // null gives 9003 too, both before any forbid or mark is looked at.
        assertEquals(9003, nativeLoader.isSupport(new AdInfo("toponitl", "123456")));
        assertEquals(9003, nativeLoader.isSupport(null));
        assertEquals(9003, banner.isSupport(new AdInfo("topon", "123456")));
        // With the right prefix, the forbid wins (9001) over the no-fill mark.
        assertEquals(9001, nativeLoader.isSupport(nativeInfo));
        assertEquals(9001, banner.isSupport(bannerInfo));
        settings.set("forbid_topon", "false");
        settings.set("forbid_toponbanner", "false");
        // Once the feature is allowed, the marks show as 1001.
        assertEquals(1001, nativeLoader.isSupport(nativeInfo));
        assertEquals(1001, banner.isSupport(bannerInfo));
        // The banner mark is tied to 728x90; the 320x50 prefix is unmarked and gives 0.
        assertEquals(0, banner.isSupport(new AdInfo("toponbanner-320x50", "123456")));

        assertEquals(9003, new ToponInterstitialAdLoader(adContext).isSupport(new AdInfo("toponrwd", "123456")));
        // The interstitial loader accepts toponitl-video and gives 0, while it rejects toponrwd.
        assertEquals(0, new ToponInterstitialAdLoader(adContext).isSupport(new AdInfo("toponitl-video", "123456")));
        assertEquals(9003, new ToponRewardAdLoader(adContext).isSupport(new AdInfo("topon", "123456")));
        assertEquals(9003, new ToponRewardAdLoader(adContext).isSupport(null));
    }
}
