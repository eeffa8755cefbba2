// Stand-in for the AppLovin SDK (the SDK is a client of ad services that can't be reached here): what the
// SDK reports once it has started.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {

    AppLovinSdkConfiguration() {
    }
}
