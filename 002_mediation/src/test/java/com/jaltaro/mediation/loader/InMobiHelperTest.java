/*
 * Checks three things about InMobiHelper: it starts the InMobi SDK only after an app key is
 * stored, and only once however often initialize is called; the consent it gives the SDK follows
 * later changes to the EU agreement; and every InMobi status code maps to an error code. Start-ups
 * are counted from messages under the helper's log tag, and consent is read from the newest
 * message under the SDK's tag. These checks depend on this class being the first to start the SDK
 * in its JVM.
 */
package com.jaltaro.mediation.loader;

import android.app.Application;
import android.content.Context;

import com.inmobi.ads.InMobiAdRequestStatus.StatusCode;
import com.jaltaro.mediation.helper.InMobiHelper;
import com.ushareit.ads.GdprHelper;
import com.ushareit.ads.base.LoadRecorder;
import com.ushareit.ads.config.base.SettingsEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * The helper's rules. This class runs in a JVM of its own (reuseForks=false), so the SDK starts
 * here for the first time.
 */
@RunWith(RobolectricTestRunner.class)
public class InMobiHelperTest {

    /** How many times the SDK reported a finished start-up to the helper. */
    private static int startUps() {
        int count = 0;
        // Only the exact success message counts; any other message under the tag is ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InMobiHelper")) {
            if ("InMobi Init Successful".equals(item.msg)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void sdkStartsOnceAndAMissingKeyLeavesItToALaterCallAndALaterConsentReachesIt() {
        Application application = LoadRecorder.startHost();
        // Consent is granted before the first initialize, so the consent logged at start-up is
        // already the agreed one.
        GdprHelper.getInstance().setEuAgree(true);
        InMobiHelper.initialize(application);
        LoadRecorder.settle();
        // With no key stored, initialize starts nothing, even after settling.
        assertEquals(0, startUps());

        new SettingsEx(application).set("app_key_InMobi", "InMobi");
        // Two calls in a row, one through the Context overload, and another call after settling
        // still give exactly one start-up.
        InMobiHelper.initialize(application);
        InMobiHelper.initialize((Context) application);
        LoadRecorder.settle();
        InMobiHelper.initialize(application);
        LoadRecorder.settle();
        assertEquals(1, startUps());
        // The agreed state reaches the SDK as JSON with consent available and gdpr "1".
        assertEquals("consent {\"gdpr_consent_available\":true,\"gdpr\":\"1\"}", lastConsent());

        GdprHelper.getInstance().setEuAgree(false);
        // Withdrawing the agreement updates the SDK's consent without another initialize call.
        assertEquals("consent {\"gdpr_consent_available\":false,\"gdpr\":\"0\"}", lastConsent());
    }

    /** The consent the SDK was last given. */
    private static String lastConsent() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("InMobiSdk");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void statusCodesMapToErrorCodes() {
        // One entry per status code. A code missing from the table makes the (int) unboxing in the
        // loop throw, so the table must cover every constant.
        Map<StatusCode, Integer> table = new EnumMap<>(StatusCode.class);
        // Three codes, for an active ad, signals requested during a load and a repeated load, all
        // share 9202.
        table.put(StatusCode.AD_ACTIVE, 9202);
        table.put(StatusCode.GET_SIGNALS_CALLED_WHILE_LOADING, 9202);
        table.put(StatusCode.REPETITIVE_LOAD, 9202);
        table.put(StatusCode.INTERNAL_ERROR, 2001);
        table.put(StatusCode.EARLY_REFRESH_REQUEST, 1002);
        table.put(StatusCode.REQUEST_PENDING, 1002);
        table.put(StatusCode.REQUEST_INVALID, 1003);
        table.put(StatusCode.REQUEST_TIMED_OUT, 9008);
        table.put(StatusCode.SERVER_ERROR, 2000);
        table.put(StatusCode.NETWORK_UNREACHABLE, 1000);
        table.put(StatusCode.NO_FILL, 1001);
        // The loop walks the enum's values, not the table, so every constant is checked.
        for (StatusCode code : StatusCode.values()) {
            assertEquals(code.name(), (int) table.get(code), InMobiHelper.parseIMError(code).getCode());
        }
    }
}
