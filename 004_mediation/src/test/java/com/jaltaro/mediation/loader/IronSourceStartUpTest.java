/*
 * Checks the SDK's first start-up when the app key is stored before initialize. Only the user id
 * is logged until an Activity exists. Creating one, without starting or resuming it, then
 * completes start-up with every STARTED line.
 */
package com.jaltaro.mediation.loader;

import android.app.Activity;
import android.app.Application;

import com.jaltaro.mediation.helper.IronSourceHelper;
import com.ushareit.ads.base.LoadRecorder;
import com.ushareit.ads.config.base.SettingsEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The SDK's first start-up, in a JVM of its own: it waits for a top Activity. */
@RunWith(RobolectricTestRunner.class)
public class IronSourceStartUpTest {

    @Test
    public void startUpWaitsForATopActivityThenRunsOnCreation() throws InterruptedException {
        Application application = LoadRecorder.startHost();
        new SettingsEx(application).set("app_key_IronSource", "key");
        IronSourceHelper.initialize(application);
        // These helpers come from IronSourceHelperTest, which also drains the SDK thread before
        // its log is read.
        IronSourceHelperTest.awaitSdkThread();
        assertEquals(IronSourceHelperTest.STARTED.subList(0, 1), IronSourceHelperTest.sdkLog());

        // create() alone is enough here because the key is already stored; in IronSourceHelperTest
        // the key came after creation and start-up waited for resume.
        Robolectric.buildActivity(Activity.class).create();
        assertEquals(IronSourceHelperTest.STARTED, IronSourceHelperTest.sdkLog());
    }
}
