// Stand-in for the Fyber SDK (the SDK is a client of ad services that can't be reached here): one ad
// spot. A request with a spot id fills it and selects its first unit controller; a request without
// one fails as invalid input. It stays ready until shown or destroyed.
package com.fyber.inneractive.sdk.external;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

public class InneractiveAdSpot {

    private final String localUniqueId;
    private final List<InneractiveUnitController> controllers = new ArrayList<>();
    private RequestListener listener;
    private InneractiveUnitController selected;
    InneractiveAdRequest request;
    boolean ready;
    boolean destroyed;

    InneractiveAdSpot(String localUniqueId) {
        this.localUniqueId = localUniqueId;
    }

    public void addUnitController(InneractiveUnitController controller) {
        controller.spot = this;
        controllers.add(controller);
    }

    public void setRequestListener(RequestListener listener) {
        this.listener = listener;
    }

    public void requestAd(final InneractiveAdRequest request) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(request.spotId) || controllers.isEmpty()) {
                    listener.onInneractiveFailedAdRequest(InneractiveAdSpot.this, InneractiveErrorCode.INVALID_INPUT);
                    return;
                }
                InneractiveAdSpot.this.request = request;
                selected = controllers.get(0);
                ready = true;
                listener.onInneractiveSuccessfulAdRequest(InneractiveAdSpot.this);
            }
        });
    }

    public InneractiveUnitController getSelectedUnitController() {
        return selected;
    }

    public boolean isReady() {
        return ready;
    }

    public String getLocalUniqueId() {
        return localUniqueId;
    }

    public void destroy() {
        ready = false;
        destroyed = true;
    }

    @Override
    public String toString() {
        return "InneractiveAdSpot{" + localUniqueId + (request == null ? "" : ", spot " + request.spotId) + "}";
    }

    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }
}
