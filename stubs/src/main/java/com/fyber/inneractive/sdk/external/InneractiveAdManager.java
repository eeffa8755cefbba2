// Stand-in for the Fyber SDK (the SDK is a client of ad services that can't be reached here): the SDK's
// start-up, which takes the app id once, and the user's consent. Ads load whether or not it started.
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.text.TextUtils;

public class InneractiveAdManager {

    private static volatile boolean initialized;
    private static volatile boolean gdprConsent;

    public static boolean wasInitialized() {
        return initialized;
    }

    /** Starts with a non-empty app id; an empty one leaves the SDK stopped. */
    public static void initialize(Context context, String appId) {
        initialized = !TextUtils.isEmpty(appId);
    }

    public static void destroy() {
        initialized = false;
    }

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }
}
