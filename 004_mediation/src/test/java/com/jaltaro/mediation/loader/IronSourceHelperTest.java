/*
 * Robolectric tests of IronSourceHelper: SDK error codes must map to the host's ad exception
 * codes, and the SDK must start in stages. Right after initialize, only the user id is set. The
 * rest of start-up runs only once an app key is stored and an Activity is resumed, and it never
 * runs twice. sdkLog reads back every message logged under the "IronSource" tag. awaitSdkThread
 * drains the host's SDK thread before the log is checked. STARTED holds the expected lines of a
 * full start, in order.
 */
package com.jaltaro.mediation.loader;

import android.app.Activity;
import android.app.Application;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.jaltaro.mediation.helper.IronSourceHelper;
import com.ushareit.ads.GdprHelper;
import com.ushareit.ads.base.LoadRecorder;
import com.ushareit.ads.common.tasks.TaskHelper;
import com.ushareit.ads.config.base.SettingsEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * The rules the IronSource loads rest on. This class runs in a JVM of its own (reuseForks=false),
 * so the SDK starts here for the first time.
 */
@RunWith(RobolectricTestRunner.class)
public class IronSourceHelperTest {

    /** What the SDK was given, from its log. */
    static List<String> sdkLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IronSource")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Waits for what initialize(Application) handed to the host's SDK thread. */
    static void awaitSdkThread() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        TaskHelper.execZForSDK(new TaskHelper.RunnableWithName("test") {
            @Override
            public void execute() {
                done.countDown();
            }
        });
        // The await result is ignored, so after a five-second timeout the test goes on and fails
        // at the log assertions instead of here.
        done.await(5, TimeUnit.SECONDS);
    }

    /**
     * A full start in order: the user id, demand-only init for interstitial and rewarded video,
     * regular init for banner, then consent false.
     */
    static final List<String> STARTED = Arrays.asList("user id userId",
            "demand-only init [INTERSTITIAL, REWARDED_VIDEO] with app key key", "init [BANNER] with app key key", "consent false");

    @Test
    public void errorCodesMapToAdExceptionCodes() {
        // Each row is {SDK error code, expected host code}; for example 508 and 1032 both expect
        // 9011, and 0, 604 and 1022 expect 1.
        int[][] table = {{508, 9011}, {1032, 9011}, {605, 1001}, {606, 1001}, {607, 9008}, {608, 9008}, {609, 9008},
                {1025, 9008}, {1052, 9008}, {1055, 9008}, {1020, 1003}, {1021, 1003}, {0, 1}, {604, 1}, {1022, 1}};
        for (int[] row : table) {
            // The SDK code is the assertion message, so a failing row names itself.
            assertEquals(String.valueOf(row[0]), row[1], IronSourceHelper.parseISError(new IronSourceError(row[0], "")).getCode());
        }
    }

    @Test
    public void startUpWaitsForTheKeyThenRunsOnceOnResume() throws InterruptedException {
        Application application = LoadRecorder.startHost();
        IronSourceHelper.initialize(application);
        // A second call must add nothing: the log below holds exactly one user-id line.
        IronSourceHelper.initialize(application);
        awaitSdkThread();
        ActivityController<?> activity = Robolectric.buildActivity(Activity.class).create();
        // An Activity that is only created, with no key set yet, leaves start-up waiting after the
        // user id.
        assertEquals(STARTED.subList(0, 1), sdkLog());

        new SettingsEx(application).set("app_key_IronSource", "key");
        // With the key stored, starting and resuming the Activity runs the rest of start-up.
        activity.start().resume();
        assertEquals(STARTED, sdkLog());
        // A second Activity taken through create, start and resume adds no lines, so start-up runs
        // once.
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(STARTED, sdkLog());

        GdprHelper.getInstance().setEuAgree(true);
        // A consent change after start-up is passed on at once as the next log line.
        assertEquals("consent true", sdkLog().get(STARTED.size()));
    }
}
