/*
 * Checks that a Fyber interstitial load returns an ad whether or not the SDK has started, that the
 * SDK starts only once app_key_Fyber is set, and that only the 320x50 banner prefix yields a size.
 */
package com.jaltaro.mediation.loader;

import android.app.Application;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.jaltaro.mediation.helper.FyberHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.LoadRecorder;
import com.ushareit.ads.config.base.SettingsEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the Fyber loads rest on. This class runs in a JVM of its own (reuseForks=false), so
 * the SDK starts here for the first time.
 */
@RunWith(RobolectricTestRunner.class)
public class FyberHelperTest {

    @Test
    public void sdkStartsOnlyWithTheAppKeyAndLoadsDoNotWaitForIt() {
        Application application = LoadRecorder.startHost();
        FyberInterstitialAdLoader loader = new FyberInterstitialAdLoader(new AdContext(application));
        // With no key set, the load still gives an ad and the SDK stays off.
        assertNotNull(LoadRecorder.load(loader, "fyberitl", "123456").ad);
        assertFalse(InneractiveAdManager.wasInitialized());

        new SettingsEx(application).set("app_key_Fyber", "key_id");
        // Once the key is set, the next load starts the SDK.
        assertNotNull(LoadRecorder.load(loader, "fyberitl", "123456").ad);
        assertTrue(InneractiveAdManager.wasInitialized());
    }

    @Test
    public void onlyThe320x50BannerIsSized() {
        assertEquals(320, FyberHelper.getBannerWidth("fyberbanner-320x50"));
        assertEquals(50, FyberHelper.getBannerHeight("fyberbanner-320x50"));
        // Other sizes give width -1 and height -2, the same values AdColony uses.
        assertEquals(-1, FyberHelper.getBannerWidth("fyberbanner-300x250"));
        assertEquals(-2, FyberHelper.getBannerHeight("fyberbanner-300x250"));
    }
}
