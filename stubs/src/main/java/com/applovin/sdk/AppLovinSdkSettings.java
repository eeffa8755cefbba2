// Stand-in for the AppLovin SDK (the SDK is a client of ad services that can't be reached here): the SDK's
// settings.
package com.applovin.sdk;

public class AppLovinSdkSettings {

    private volatile boolean verboseLogging;

    AppLovinSdkSettings() {
    }

    public void setVerboseLogging(boolean verbose) {
        verboseLogging = verbose;
    }
}
