// Stand-in for the InMobi SDK (the SDK is a client of ad services that can't be reached here): the
// start-up result, null on success.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
