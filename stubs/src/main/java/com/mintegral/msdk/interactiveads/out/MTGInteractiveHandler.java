// Stand-in for the Mintegral SDK (the SDK is a client of ad services that can't be reached here): loads an
// interactive ad for a placement and unit and shows it as one session: shown, clicked, played, closed.
package com.mintegral.msdk.interactiveads.out;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import standin.StandIn;

public class MTGInteractiveHandler {

    private final Object unitId;
    private InteractiveAdsListener listener;
    private boolean ready;

    public MTGInteractiveHandler(Context context, Map<String, Object> properties) {
        unitId = properties.get("unit_id");
    }

    public void setInteractiveAdsListener(InteractiveAdsListener listener) {
        this.listener = listener;
    }

    public void load() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (unitId == null || TextUtils.isEmpty(unitId.toString())) {
                    listener.onInteractiveLoadFail("EXCEPTION_UNIT_ID_EMPTY");
                    return;
                }
                ready = true;
                listener.onInteractivelLoadSuccess(1);
                listener.onInterActiveMaterialLoadSuccess();
            }
        });
    }

    public void show() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!ready) {
                    listener.onInteractiveShowFail("no ad ready to show");
                    return;
                }
                ready = false;
                listener.onInteractiveShowSuccess();
                listener.onInteractiveAdClick();
                listener.onInteractivePlayingComplete(true);
                listener.onInteractiveClosed();
            }
        });
    }
}
