// Stand-in for the Facebook Audience Network SDK (the SDK is a client of ad services that can't be reached here):
// the SDK's settings; every ad this stand-in serves is a test ad anyway.
package com.facebook.ads;

public class AdSettings {

    private static volatile boolean testMode;

    public static void setTestMode(boolean testMode) {
        AdSettings.testMode = testMode;
    }
}
