/*
 * Robolectric tests that each Audience Network loader yields the expected ad object and reports
 * impression and click. Native ads arrive as CustomNativeAd, and the host places and prepares
 * their views. Banners arrive as wrapped views sized by their prefix, and native banners arrive
 * raw as NativeBannerAd. Interstitials and rewarded videos are played through showOnce.
 */
package com.jaltaro.mediation.loader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeBannerAd;
import com.san.ads.CustomNativeAd;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.IBannerAdWrapper;
import com.ushareit.ads.base.LoadRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoadersTest {

    private AdContext adContext;
    private ViewGroup content;

    @Before
    public void setUp() {
        LoadRecorder.startHost();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The content root serves only as the context for building test views.
        content = activity.findViewById(android.R.id.content);
        adContext = new AdContext(activity.getApplication());
    }

    @Test
    public void nativeAdIsLaidOutInItsContainerAndReportsImpressionAndClick() {
        LoadRecorder load = LoadRecorder.load(new FacebookAdLoader(adContext), "fb", "123_456");
        CustomNativeAd nativeAd = load.get();
        // The title echoes the placement id.
        assertEquals("Audience Network ad 123_456", nativeAd.getTitle());
        ViewGroup container = nativeAd.getCustomAdContainer();
        FrameLayout adView = new FrameLayout(content.getContext());
        adView.addView(nativeAd.getAdMediaView(adView, 320));
        adView.addView(nativeAd.getAdIconView());
        // prepare registers adView as the clickable view, with no third argument.
        nativeAd.prepare(adView, Arrays.<View>asList(adView), null);
        container.addView(adView);
        LoadRecorder.attachAndClick(container, adView);
        assertEquals(Arrays.asList("impression", "click"), load.events);
        // The container ends with two children, so it holds one view besides adView.
        assertEquals(2, container.getChildCount());
    }

    @Test
    public void nativeAdPreparedWithoutCustomContainerCarriesItsOptionsView() {
        CustomNativeAd nativeAd = LoadRecorder.load(new FacebookAdLoader(adContext), "fb", "123_456").get();
        FrameLayout adView = new FrameLayout(content.getContext());
        adView.addView(nativeAd.getAdMediaView(adView, 320));
        // Prepared without a custom container, the ad appends an AdOptionsView as a second child
        // after the media view.
        nativeAd.prepare(adView, null);
        assertEquals(2, adView.getChildCount());
        assertTrue(adView.getChildAt(1) instanceof AdOptionsView);
    }

    @Test
    public void bannerIsLoadedAtItsSizeAndReportsImpressionAndClick() {
        LoadRecorder load = LoadRecorder.load(new FbBannerAdLoader(adContext), "fbbanner-300x250", "123_456");
        View view = load.<IBannerAdWrapper>get().getAdView();
        float density = view.getResources().getDisplayMetrics().density;
        // The height is 250 dp converted to pixels; for example a density of 2 gives 500.
        assertEquals(Math.round(250 * density), view.getLayoutParams().height);
        LoadRecorder.attachAndClick(view, view);
        assertEquals(Arrays.asList("impression", "click"), load.events);
    }

    @Test
    public void nativeBannerIsHandedOverRawAndReportsImpressionAndClick() {
        LoadRecorder load = LoadRecorder.load(new FbNativeBannerAdLoader(adContext), "fbnbanner", "123_456");
        NativeBannerAd ad = load.get();
        FrameLayout adView = new FrameLayout(content.getContext());
        // The ad is raw, so the host registers the view for interaction itself.
        ad.registerViewForInteraction(adView, null, null);
        LoadRecorder.attachAndClick(adView, adView);
        assertEquals(Arrays.asList("impression", "click"), load.events);
    }

    @Test
    public void interstitialIsShownOnce() {
        LoadRecorder load = LoadRecorder.load(new FacebookInterstitialAdLoader(adContext), "fbitl", "123_456");
        assertEquals(Arrays.asList("impression", "click", "extra 2"), load.showOnce());
    }

    @Test
    public void rewardedVideoRewardsThenCloses() {
        LoadRecorder load = LoadRecorder.load(new FacebookRewardedVideoAdLoader(adContext), "fbrwd", "123_456");
        // After the click, "extra 4" comes before "extra 3".
        assertEquals(Arrays.asList("impression", "click", "extra 4", "extra 3"), load.showOnce());
    }
}
