/*
 * Checks TopOn rules without loading any ad. The app key must split at one underscore into a
 * non-empty id and key before the SDK starts, and the SDK starts only once. The no-net-load switch
 * is on unless the config turns it off, and banner sizes and prefixes are read from placement
 * strings. ShadowLog messages under the ATSDK tag stand for SDK starts.
 */
package com.jaltaro.mediation.loader;

import android.app.Application;
import android.content.Context;

import com.jaltaro.mediation.helper.ToponHelper;
import com.ushareit.ads.base.LoadRecorder;
import com.ushareit.ads.config.base.SettingsEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the TopOn loads rest on. This class runs in a JVM of its own (reuseForks=false) and
 * loads nothing, so the SDK starts here for the first time.
 */
@RunWith(RobolectricTestRunner.class)
public class ToponRulesTest {

    /**
     * Collects all ATSDK log messages since the test began; one message is expected per SDK start.
     */
    private static List<String> sdkInits() {
        List<String> inits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ATSDK")) {
            inits.add(item.msg);
        }
        return inits;
    }

    @Test
    public void appKeyIsIdAndKeyJoinedByOneUnderscoreAndStartsTheSdkOnce() {
        Application application = LoadRecorder.startHost();
        SettingsEx settings = new SettingsEx(application);
        // An empty key, a key with no underscore, one with two underscores and one with an empty
        // key part are each rejected, so none of them logs a start.
        for (String unusable : new String[]{"", "key", "a_b_c", "key_"}) {
            settings.set("app_key_TopOn", unusable);
            ToponHelper.initialize((Context) application);
        }
        assertEquals(Collections.emptyList(), sdkInits());
        settings.set("app_key_TopOn", "id_key");
        ToponHelper.initialize((Context) application);
        // A second valid key after the SDK has started does not restart it: only the id_key start
        // is logged, split into appId=id and appKey=key.
        settings.set("app_key_TopOn", "other_pair");
        ToponHelper.initialize((Context) application);
        assertEquals(Collections.singletonList("init ok: appId=id, appKey=key"), sdkInits());
    }

    @Test
    public void noNetLoadIsOnUnlessTheConfigTurnsItOff() {
        SettingsEx settings = new SettingsEx(LoadRecorder.startHost());
        assertTrue(ToponBaseAdLoader.isNoNetLoadEnabled());
        // Empty text, broken JSON, an array and an object without no_net_load_topon all leave the
        // switch on; only an explicit false turns it off.
        for (String config : new String[]{"", "{", "[]", "{\"other\":false}"}) {
            settings.set("ad_loader_config", config);
            assertTrue(config, ToponBaseAdLoader.isNoNetLoadEnabled());
        }
        settings.set("ad_loader_config", "{\"no_net_load_topon\":false}");
        assertFalse(ToponBaseAdLoader.isNoNetLoadEnabled());
    }

    @Test
    public void bannerSizesAndPrefixFromTheId() {
        assertEquals(320, ToponBannerAdLoader.getBannerWidth("toponbanner-320x50"));
        assertEquals(50, ToponBannerAdLoader.getBannerHeight("toponbanner-320x50"));
        assertEquals(300, ToponBannerAdLoader.getBannerWidth("toponbanner-300x250"));
        assertEquals(250, ToponBannerAdLoader.getBannerHeight("toponbanner-300x250"));
        // 728x90 is not a known size: the width is -1 and the height falls back to 50.
        assertEquals(-1, ToponBannerAdLoader.getBannerWidth("toponbanner-728x90"));
        assertEquals(50, ToponBannerAdLoader.getBannerHeight("toponbanner-728x90"));
        assertEquals("toponbanner-300x250", ToponBannerAdLoader.getPrefix("ad:toponbanner-300x250_123456"));
        assertEquals("toponbanner-320x50", ToponBannerAdLoader.getPrefix("ad:toponbanner-320x50_123456"));
        // A bare toponbanner id carries no size and maps to the 320x50 prefix.
        assertEquals("toponbanner-320x50", ToponBannerAdLoader.getPrefix("ad:toponbanner_123456"));
    }
}
