// Stand-in for the MoPub SDK (the SDK is a client of ad services that can't be reached here): the start-up listener.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
