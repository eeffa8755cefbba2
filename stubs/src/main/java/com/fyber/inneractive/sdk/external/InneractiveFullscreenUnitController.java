// Stand-in for the Fyber SDK (the SDK is a client of ad services that can't be reached here): shows a
// spot's full-screen ad as one session: shown, clicked, each video completed, dismissed.
package com.fyber.inneractive.sdk.external;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/**
 * Runs a whole fullscreen session at once with no screen shown: impression, click, each video's
 * completion, then dismissal, while the real SDK opens a fullscreen activity and reports what the
 * user does.
 */
public class InneractiveFullscreenUnitController extends InneractiveUnitController {

    private InneractiveFullscreenAdEventsListener listener;
    private final List<InneractiveFullscreenVideoContentController> contents = new ArrayList<>();

    public InneractiveFullscreenUnitController() {
    }

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        this.listener = listener;
    }

    public void addContentController(InneractiveFullscreenVideoContentController content) {
        contents.add(content);
    }

    public void show(Context context) {
        final boolean ready = spot != null && spot.isReady();
        if (ready) {
            spot.ready = false;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!ready) {
                    listener.onAdEnteredErrorState(spot, new AdDisplayError("no ad ready to show"));
                    return;
                }
                listener.onAdImpression(spot);
                listener.onAdClicked(spot);
                for (InneractiveFullscreenVideoContentController content : contents) {
                    if (content.listener != null) {
                        content.listener.onCompleted();
                    }
                }
                listener.onAdDismissed(spot);
            }
        });
    }
}
