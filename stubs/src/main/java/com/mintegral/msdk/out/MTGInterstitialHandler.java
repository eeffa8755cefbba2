// Stand-in for the Mintegral SDK (the SDK is a client of ad services that can't be reached here): loads an
// interstitial for a placement and unit and shows it as one session: shown, clicked, closed.
package com.mintegral.msdk.out;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import standin.StandIn;

public class MTGInterstitialHandler {

    private final Object unitId;
    private InterstitialListener listener;
    private boolean ready;

    public MTGInterstitialHandler(Context context, Map<String, Object> properties) {
        unitId = properties.get("unit_id");
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (unitId == null || TextUtils.isEmpty(unitId.toString())) {
                    listener.onInterstitialLoadFail("EXCEPTION_UNIT_ID_EMPTY");
                    return;
                }
                ready = true;
                listener.onInterstitialLoadSuccess();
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
                    listener.onInterstitialShowFail("no ad ready to show");
                    return;
                }
                ready = false;
                listener.onInterstitialShowSuccess();
                listener.onInterstitialAdClick();
                listener.onInterstitialClosed();
            }
        });
    }
}
