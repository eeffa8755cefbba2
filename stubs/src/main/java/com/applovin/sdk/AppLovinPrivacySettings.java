// Stand-in for the AppLovin SDK (the SDK is a client of ad services that can't be reached here): the user's
// consent, which the app gives before its requests.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

    private static volatile boolean hasUserConsent;

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }
}
