// Stand-in for the OkSpin SDK (the SDK is a client of ad services that can't be reached here): starts with a
// non-empty key, loads an interactive banner for a placement and gives its view; a click on the view
// opens the interactive session (clicked, opened, closed). An empty placement id is refused as an
// invalid request. The SDK is given no Context: the view is built with the running Application.
package com.okspin.sdk;

import android.app.ActivityThread;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

import standin.StandIn;

public class OkSpin {

    private static AdListener listener;
    private static boolean init;
    private static final Set<String> ready = new HashSet<>();

    public static void setListener(AdListener adListener) {
        listener = adListener;
    }

    public static boolean isInit() {
        return init;
    }

    public static void initSDK(final String key) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                boolean ok = key != null && !key.trim().isEmpty();
                init = init || ok;
                if (listener == null) {
                    return;
                }
                if (ok) {
                    listener.onInitSuccess();
                } else {
                    listener.onError("invalid key");
                }
            }
        });
    }

    public static void loadBanner(final String placementId) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (placementId == null || placementId.trim().isEmpty()) {
                    listener.onError("invalid request: empty placement id");
                    return;
                }
                ready.add(placementId);
                listener.onBannerReady(placementId);
            }
        });
    }

    public static boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    /** The banner's view, once per loaded placement; null when none is ready. */
    public static View showBanner(String placementId) {
        if (!ready.remove(placementId)) {
            return null;
        }
        return new SpinView(placementId);
    }

    /** The interactive banner's view: a click on it opens the interactive session. */
    private static class SpinView extends FrameLayout {

        private final String placementId;

        SpinView(String placementId) {
            super(ActivityThread.currentApplication());
            this.placementId = placementId;
        }

        @Override
        public boolean performClick() {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onBannerClick(placementId);
                        listener.onInteractiveOpen(placementId);
                        listener.onInteractiveClose(placementId);
                    }
                }
            });
            return super.performClick();
        }
    }

    public interface AdListener {
        void onInitSuccess();

        void onBannerReady(String placementId);

        void onBannerClick(String placementId);

        void onInteractiveOpen(String placementId);

        void onInteractiveClose(String placementId);

        void onError(String message);
    }
}
