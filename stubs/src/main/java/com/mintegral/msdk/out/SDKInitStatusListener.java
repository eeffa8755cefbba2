// Stand-in for the Mintegral SDK (the SDK is a client of ad services that can't be reached here): the start-up result.
package com.mintegral.msdk.out;

public interface SDKInitStatusListener {
    void onInitSuccess();

    void onInitFail();
}
