/*
 * Checks the helper rules that Mintegral loads depend on: SDK start-up on the first banner load
 * and later consent updates, the mapping of SDK error strings to numeric codes, the split of a
 * dashed placement id, and banner sizes and prefixes. The first test reads the SDK status and the
 * newest message under the Mintegral log tag. It therefore depends on no earlier start of the SDK
 * in the same JVM. Each test builds its own host through LoadRecorder.startHost, and the class
 * keeps no fields, so the tests share no state of their own.
 */
package com.jaltaro.mediation.loader;

import com.jaltaro.mediation.helper.MIntegralHelper;
import com.mintegral.msdk.MIntegralConstans;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.ushareit.ads.GdprHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.LoadRecorder;
import com.ushareit.ads.config.base.SettingsEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the Mintegral loads rest on. This class runs in a JVM of its own (reuseForks=false),
 * so the SDK starts here for the first time.
 */
@RunWith(RobolectricTestRunner.class)
public class MIntegralHelperTest {

    @Test
    public void bannerLoadStartsTheSdkWithTheAppKeyAndALaterConsentReachesIt() {
        android.app.Application application = LoadRecorder.startHost();
        // The app key is stored before the load because the test expects that load to take the SDK
        // from INITIAL to COMPLETED.
        new SettingsEx(application).set("app_key_Mintegral", "key_id");
        // INITIAL at this point shows that the banner load below is what starts the SDK. Any
        // earlier start in the same JVM would make this assertion fail.
        assertEquals(MIntegralSDK.PLUGIN_LOAD_STATUS.INITIAL, MIntegralSDKFactory.getMIntegralSDK().getStatus());
        // The id "123-456" has the placement and unit form that getAdParamId splits in a later
        // test.
        LoadRecorder load = LoadRecorder.load(new MIntegralBannerAdLoader(new AdContext(application)), "mvbanner-320x50", "123-456");
        assertNotNull(load.ad);
        assertEquals(MIntegralSDK.PLUGIN_LOAD_STATUS.COMPLETED, MIntegralSDKFactory.getMIntegralSDK().getStatus());
        // No consent has been given yet, so start-up reports consent 0, read from the newest
        // message under the Mintegral tag.
        assertEquals("consent 0", lastLog("Mintegral"));

        GdprHelper.getInstance().setEuAgree(true);
        // Changing the agreement is not enough on its own here: notifyConsentStates is what passes
        // the new state on, after which the newest message reads consent 1.
        MIntegralHelper.notifyConsentStates(application);
        assertEquals("consent 1", lastLog("Mintegral"));
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Returns the newest message for the tag. An empty log list makes get(-1) throw
        // IndexOutOfBoundsException, so a missing log shows up as an error, not a failed
        // assertion.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void errorStringsMapToCodes() {
        // Maps each input string to the code it should produce, so one loop checks every row.
        Map<String, Integer> table = new HashMap<>();
        for (String invalid : new String[]{"EXCEPTION_SIGN_ERROR", "EXCEPTION_UNIT_NOT_FOUND", "EXCEPTION_UNIT_ID_EMPTY",
                "EXCEPTION_UNIT_NOT_FOUND_IN_APP", "EXCEPTION_UNIT_ADTYPE_ERROR", "EXCEPTION_APP_NOT_FOUND",
                "EXCEPTION_APP_ID_EMPTY", "EXCEPTION_FILTER_BY_PLACEMENTID_INCONSISTENT"}) {
            // All eight exception names share the code 1003.
            table.put(invalid, 1003);
        }
        table.put("EXCEPTION_TIMEOUT", 9008);
        table.put("EXCEPTION_RETURN_EMPTY", 1001);
        table.put("EXCEPTION_IV_RECALLNET_INVALIDATE", 1006);
        // Matching is exact and case-sensitive. Only the full network message ending in ",please
        // check" gives 1000. The shorter message and the lower-case timeout both get 1, the same
        // as any string that matches nothing.
        table.put("data load failed, errorMsg is Network error,please check", 1000);
        table.put("data load failed, errorMsg is Network error", 1);
        table.put("exception_timeout", 1);
        for (Map.Entry<String, Integer> row : table.entrySet()) {
            // The key is the assertion message, so a failure names the string that mapped wrongly.
            // The cast unboxes the Integer so numbers are compared, not boxed objects.
            assertEquals(row.getKey(), (int) row.getValue(), MIntegralHelper.parseMVError(row.getKey()).getCode());
        }
    }

    @Test
    public void placementIdSplitsIntoPlacementAndUnit() {
        // The id methods are instance methods, so a loader is built only to call them.
        MIntegralInterstitialAdLoader loader = new MIntegralInterstitialAdLoader(new AdContext(LoadRecorder.startHost()));
        // With exactly one dash, the id splits into placement "123" and unit "456".
        HashMap<String, Object> twoParts = loader.getAdParamId("123-456");
        assertEquals("123", twoParts.get(MIntegralConstans.PLACEMENT_ID));
        assertEquals("456", twoParts.get("unit_id"));
        // Three parts leave the unit empty rather than taking the middle or last part.
        assertEquals("", loader.getAdParamId("1-2-3").get("unit_id"));
        // With a trailing dash, even the placement entry is empty, not "123".
        assertEquals("", loader.getAdParamId("123-").get(MIntegralConstans.PLACEMENT_ID));
        // An id with no dash, or an empty id, gives an empty map; the loader tests expect "123" to
        // fail with 1003.
        assertTrue(loader.getAdParamId("123").isEmpty());
        assertTrue(loader.getAdParamId("").isEmpty());

        assertEquals("123", loader.getRealPlacementId("123-456"));
        // getRealPlacementId keeps the first of three parts ("1") but returns empty when there is
        // no dash.
        assertEquals("1", loader.getRealPlacementId("1-2-3"));
        assertEquals("", loader.getRealPlacementId("123"));
        // getUnitId gives the unit only for the two-part form. It returns empty for three parts,
        // for a trailing dash and for null, so null causes no exception.
        assertEquals("456", loader.getUnitId("123-456"));
        assertEquals("", loader.getUnitId("1-2-3"));
        assertEquals("", loader.getUnitId("123-"));
        assertEquals("", loader.getUnitId(null));
    }

    @Test
    public void bannerSizesAndPrefixes() {
        // Parallel arrays: the prefix at index i should give the width and height at index i.
        String[] prefixes = {"mvbanner-320x50", "mvbanner-300x250", "mvbanner-720x180"};
        int[][] sizes = {{320, 50}, {300, 250}, {720, 180}};
        for (int i = 0; i < prefixes.length; i++) {
            assertEquals(sizes[i][0], MIntegralHelper.getBannerWidth(prefixes[i]));
            assertEquals(sizes[i][1], MIntegralHelper.getBannerHeight(prefixes[i]));
            // The loader's static size methods are checked against the same table as the helper's,
            // so the two must stay in step.
            assertEquals(sizes[i][0], MIntegralBannerAdLoader.getBannerWidth(prefixes[i]));
            assertEquals(sizes[i][1], MIntegralBannerAdLoader.getBannerHeight(prefixes[i]));
            // getPrefix takes the prefix out of a key shaped as "ad:" + prefix + "_" + id.
            assertEquals(prefixes[i], MIntegralHelper.getPrefix("ad:" + prefixes[i] + "_123-456"));
        }
        // A bare prefix has no size. Width falls back to -1 but height falls back to 50, so the
        // two fallbacks differ.
        assertEquals(-1, MIntegralHelper.getBannerWidth("mvbanner"));
        assertEquals(50, MIntegralHelper.getBannerHeight("mvbanner"));
        // The loader gives the same fallbacks for an unlisted size such as 728x90.
        assertEquals(-1, MIntegralBannerAdLoader.getBannerWidth("mvbanner-728x90"));
        assertEquals(50, MIntegralBannerAdLoader.getBannerHeight("mvbanner-728x90"));
        // A bare "mvbanner" key is reported as the 320x50 prefix, even though the size lookups
        // give width -1 for the bare prefix.
        assertEquals("mvbanner-320x50", MIntegralHelper.getPrefix("ad:mvbanner_123-456"));
    }
}
