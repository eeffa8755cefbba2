// Stand-in for the AdColony SDK (the SDK is a client of ad services that can't be reached here): the
// SDK's entry. configure takes the app id and the zone ids and logs what it was given; requests
// by zone id are answered on the main looper and don't wait for configure.
package com.adcolony.sdk;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

import standin.StandIn;

public class AdColony {

    private static final String TAG = "AdColony";

    private static volatile Application application;
    static volatile AdColonyRewardListener rewardListener;

    /** Succeeds with a non-empty app id. */
    public static boolean configure(Application app, AdColonyAppOptions options, String appId, String... zoneIds) {
        if (app == null || TextUtils.isEmpty(appId)) {
            Log.w(TAG, "configure refused: no app id");
            return false;
        }
        application = app;
        Log.i(TAG, "configured app " + appId + ", zones " + Arrays.toString(zoneIds) + ", " + options);
        return true;
    }

    /** A banner of the given size; an empty zone id is refused as an invalid zone. */
    public static boolean requestAdView(final String zoneId, final AdColonyAdViewListener listener,
                                        final AdColonyAdSize size, AdColonyAdOptions options) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (!usable(zoneId)) {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
                    return;
                }
                // The app given to configure; before any configure, the running app.
                Context context = application != null ? application : ActivityThread.currentApplication();
                listener.onRequestFilled(new AdColonyAdView(context, size, listener));
            }
        });
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        return request(zoneId, listener, false);
    }

    /** The form the rewarded requests use: the ad it loads gives a reward when shown. */
    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        return request(zoneId, listener, true);
    }

    /** The listener that hears the rewards of the rewarded ads shown from now on. */
    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    private static boolean request(final String zoneId, final AdColonyInterstitialListener listener, final boolean rewarded) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (!usable(zoneId)) {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
                } else {
                    listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener, rewarded));
                }
            }
        });
        return true;
    }

    private static boolean usable(String zoneId) {
        return zoneId != null && !zoneId.trim().isEmpty();
    }
}
