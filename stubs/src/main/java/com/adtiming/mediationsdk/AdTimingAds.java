// Stand-in for the AdTiming SDK (the SDK is a client of ad services that can't be reached here): the SDK's start-up,
// which succeeds with a non-empty app key, and the user's consent and the activity lifecycle it is told of.
package com.adtiming.mediationsdk;

import android.app.Activity;

import com.adtiming.mediationsdk.utils.error.AdTimingError;

import standin.StandIn;

public class AdTimingAds {

    private static boolean consent;

    public static void init(Activity activity, String appKey, final InitCallback callback) {
        final boolean ok = appKey != null && !appKey.trim().isEmpty();
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onSuccess();
                } else {
                    callback.onError(new AdTimingError(111, "invalid app key"));
                }
            }
        });
    }

    public static void setGDPRConsent(boolean agree) {
        consent = agree;
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
