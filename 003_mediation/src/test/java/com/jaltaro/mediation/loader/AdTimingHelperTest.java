/*
 * Checks when AdTimingHelper can start the AdTiming SDK and how it answers its listeners. It needs
 * an Activity and an app key; a call made while a start is pending gets that start's result; a
 * call made after a successful start is answered at once. It also checks the mapping of numeric
 * SDK error codes to AdException codes. Every listener appends to one shared results list, so
 * assertions read that list by position in the order the callbacks arrived.
 */
package com.jaltaro.mediation.loader;

import android.app.Activity;
import android.app.Application;

import com.jaltaro.mediation.helper.AdTimingHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.LoadRecorder;
import com.ushareit.ads.config.base.SettingsEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The rules the AdTiming loads rest on. This class runs in a JVM of its own (reuseForks=false),
 * so the SDK starts here for the first time.
 */
@RunWith(RobolectricTestRunner.class)
public class AdTimingHelperTest {

    /**
     * One entry per callback, in arrival order, shared by every listener the test creates.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * Each listener records its name with the outcome, so the list shows both the order and the
     * number of answers.
     */
    private AdTimingHelper.AdTimingInitializationListener listener(final String name) {
        return new AdTimingHelper.AdTimingInitializationListener() {
            @Override
            public void onInitSucceed() {
                results.add(name + " succeeded");
            }

            @Override
            public void onInitFailed() {
                results.add(name + " failed");
            }
        };
    }

    @Test
    public void startUpNeedsAnActivityAndAKeyAndTellsEveryWaitingListenerOnce() {
        Application application = LoadRecorder.startHost();
        AdTimingHelper.initialize(application, listener("no activity"));
        // With only an Application, the failure is reported synchronously, before initialize
        // returns.
        assertEquals(Collections.singletonList("no activity failed"), results);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdTimingHelper.initialize(activity, listener("no key"));
        // An Activity with no stored key also fails synchronously.
        assertEquals(Arrays.asList("no activity failed", "no key failed"), results);

        // The SDK refuses a blank key: a call made while it answers waits for that answer, and a
        // load waiting for the start fails with it.
        SettingsEx settings = new SettingsEx(application);
        settings.set("app_key_AdTiming", " ");
        AdTimingHelper.initialize(application, listener("refused key"));
        AdTimingHelper.initialize(activity, listener("while pending"));
        // Neither of the two calls has been answered yet; both wait on the SDK's reply.
        assertEquals(2, results.size());
        LoadRecorder.settle();
        // After settling, both fail in the order they were made.
        assertEquals(Arrays.asList("refused key failed", "while pending failed"), results.subList(2, 4));
        AdTimingInterstitialAdLoader interstitial = new AdTimingInterstitialAdLoader(new AdContext(application));
        // An interstitial load made after the refused start fails with 9011.
        assertEquals(9011, LoadRecorder.load(interstitial, "adtimingitl", "42").error.getCode());

        settings.set("app_key_AdTiming", "app_key");
        AdTimingHelper.initialize(application, listener("with key"));
        // Success is not reported synchronously either, so the count stays at four until settling.
        assertEquals(4, results.size());
        LoadRecorder.settle();
        assertEquals("with key succeeded", results.get(4));

        AdTimingHelper.initialize(application, listener("later"));
        // Once the SDK has started, a new call succeeds synchronously.
        assertEquals("later succeeded", results.get(5));
        LoadRecorder.settle();
        // Settling adds nothing further, so each listener is answered exactly once.
        assertEquals(6, results.size());
    }

    @Test
    public void errorCodesMapToAdExceptionCodes() {
        // Pairs of SDK code and expected code. Codes that share their last digits can map
        // differently: 241 gives 1001 while 244 and 344 give 1. Zero and -1 also give 1.
        int[][] table = {{111, 1003}, {211, 1003}, {311, 1003}, {121, 1000}, {221, 1000}, {131, 2000}, {231, 2000},
                {151, 2001}, {251, 2001}, {345, 2001}, {351, 2001}, {241, 1001}, {245, 1001}, {341, 1001},
                {242, 1006}, {342, 1006}, {243, 9007}, {343, 9007}, {0, 1}, {112, 1}, {244, 1}, {344, 1}, {-1, 1}};
        for (int[] row : table) {
            // The SDK code is the assertion message, so a failure names the row.
            assertEquals(String.valueOf(row[0]), row[1], AdTimingHelper.parseATError(row[0]).getCode());
        }
    }
}
