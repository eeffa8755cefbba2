// Stand-in for the Fyber SDK (the SDK is a client of ad services that can't be reached here): the
// video of a full-screen ad, which tells its listener when it was played to the end.
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenVideoContentController {

    VideoContentListener listener;

    public InneractiveFullscreenVideoContentController() {
    }

    public void setEventsListener(VideoContentListener listener) {
        this.listener = listener;
    }

    public void setOverlayOutside(boolean outside) {
    }
}
