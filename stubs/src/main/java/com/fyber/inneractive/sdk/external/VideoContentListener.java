// Stand-in for the Fyber SDK (the SDK is a client of ad services that can't be reached here): a
// full-screen ad's video events.
package com.fyber.inneractive.sdk.external;

public interface VideoContentListener {
    void onCompleted();

    void onProgress(int total, int position);

    void onPlayerError();
}
