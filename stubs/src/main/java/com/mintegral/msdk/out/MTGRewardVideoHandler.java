// Stand-in for the Mintegral SDK (the SDK is a client of ad services that can't be reached here): loads a rewarded
// video for a placement and unit and shows it as one session: shown, clicked, completed (the
// reward), closed.
package com.mintegral.msdk.out;

import android.content.Context;
import android.text.TextUtils;

import standin.StandIn;

public class MTGRewardVideoHandler {

    private final String placementId;
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MTGRewardVideoHandler(Context context, String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void playVideoMute(int muteMode) {
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(unitId)) {
                    listener.onVideoLoadFail("EXCEPTION_UNIT_ID_EMPTY");
                    return;
                }
                ready = true;
                listener.onLoadSuccess(placementId, unitId);
                listener.onVideoLoadSuccess(placementId, unitId);
            }
        });
    }

    /** Shows the ad loaded for this placement and unit. */
    public void show(final String showPlacementId, final String showUnitId) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!ready || !unitId.equals(showUnitId)) {
                    listener.onShowFail("no ad ready to show");
                    return;
                }
                ready = false;
                listener.onAdShow();
                listener.onVideoAdClicked(placementId, unitId);
                listener.onVideoComplete(placementId, unitId);
                listener.onEndcardShow(placementId, unitId);
                listener.onAdClose(true, "reward", 1f);
            }
        });
    }
}
