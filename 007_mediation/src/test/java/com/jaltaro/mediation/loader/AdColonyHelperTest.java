/*
 * Checks, through real interstitial loads, how AdColonyHelper gathers zone ids and when it
 * configures the SDK. Zones come from the adcolony_ad_ids setting and from each loaded placement.
 * No configure call is made while no app key is set; once one is, a single configure call lists
 * all the zones gathered so far. ShadowLog messages under the AdColony tag stand for the configure
 * calls.
 */
package com.jaltaro.mediation.loader;

import android.app.Application;

import com.jaltaro.mediation.helper.AdColonyHelper;
import com.ushareit.ads.base.AdContext;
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
import static org.junit.Assert.assertNotNull;

/**
 * AdColonyHelper's zone list. This class runs in a JVM of its own (reuseForks=false), so the list
 * starts empty here.
 */
@RunWith(RobolectricTestRunner.class)
public class AdColonyHelperTest {

    @Test
    public void zonesAreAddedOnceThenConfiguredTogetherOnceThereIsAKey() {
        Application application = LoadRecorder.startHost();
        SettingsEx settings = new SettingsEx(application);
        // Zone z1 is seeded through settings before initialize, so the first zone comes from
        // config rather than from a load.
        settings.set("adcolony_ad_ids", "z1");
        AdColonyInterstitialAdLoader loader = new AdColonyInterstitialAdLoader(new AdContext(application));

        AdColonyHelper.initialize(application);
        assertNotNull(LoadRecorder.load(loader, "adcolonyitl", "z2").ad);
        // There is no app_key_AdColony yet, so z2 is only recorded: the load still yields an ad,
        // but nothing is configured.
        assertEquals(Collections.emptyList(), configureCalls());

        settings.set("app_key_AdColony", "app1");
        assertNotNull(LoadRecorder.load(loader, "adcolonyitl", "z3").ad);
        // Loading z3 twice shows that a zone already held is not appended again: the list stays
        // z1,z2,z3 and only one configure call is logged.
        assertNotNull(LoadRecorder.load(loader, "adcolonyitl", "z3").ad);
        assertEquals("z1,z2,z3", AdColonyHelper.getZoneIds());
        assertEquals(Collections.singletonList("configured app app1, zones [z1, z2, z3], gdpr required=false, consent=0"),
                configureCalls());
    }

    /** What the SDK logged for each configure call. */
    private static List<String> configureCalls() {
        // Reads the whole ShadowLog for the tag, so it returns every configure message logged
        // since the test began, not just new ones.
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdColony")) {
            calls.add(item.msg);
        }
        return calls;
    }
}
