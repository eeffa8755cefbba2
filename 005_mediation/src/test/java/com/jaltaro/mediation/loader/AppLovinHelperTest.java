/*
 * Tests that the first AppLovin rewarded load enables the SDK and leaves AppLovinHelper's
 * initialization flags settled. It also tests how AppLovinHelper reads banner sizes from a prefix.
 */
package com.jaltaro.mediation.loader;

import android.app.Application;

import com.applovin.sdk.AppLovinSdk;
import com.jaltaro.mediation.helper.AppLovinHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.LoadRecorder;
import com.ushareit.ads.innerapi.AdSourceInitializeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the AppLovin loads rest on. This class runs in a JVM of its own (reuseForks=false),
 * and nothing else here loads, so the SDK starts here for the first time.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLovinHelperTest {

    @Test
    public void firstLoadStartsTheSdk() {
        Application application = LoadRecorder.startHost();
        AppLovinSdk sdk = AppLovinSdk.getInstance(application);
        // No load has run yet, so the SDK must still be disabled.
        assertFalse(sdk.isEnabled());
        LoadRecorder load = LoadRecorder.load(new ApplovinRewardedVideoAdLoader(new AdContext(application)), "applovinrwd", "zone");
        // The ad arrives before settle; the SDK flags are checked only after settle has let the
        // start-up work finish.
        assertNotNull(load.ad);
        LoadRecorder.settle();
        assertTrue(sdk.isEnabled());
        assertTrue(AdSourceInitializeHelper.mIsAppLovinAdInitialized.get());
        // Once start-up is done, the in-progress flag is back to false while the initialized flag
        // is true.
        assertFalse(AppLovinHelper.mIsInitializing.get());
    }

    @Test
    public void bannerSizes() {
        assertEquals(320, AppLovinHelper.getBannerWidth("applovinbanner-320x50"));
        assertEquals(50, AppLovinHelper.getBannerHeight("applovinbanner-320x50"));
        // Only the 320x50 prefix yields its numbers; for 300x250 the helper returns -1 and -2.
        assertEquals(-1, AppLovinHelper.getBannerWidth("applovinbanner-300x250"));
        assertEquals(-2, AppLovinHelper.getBannerHeight("applovinbanner-300x250"));
    }
}
