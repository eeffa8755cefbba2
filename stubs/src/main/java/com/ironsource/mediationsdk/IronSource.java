// Stand-in for the IronSource SDK (the SDK is a client of ad services that can't be reached here): the SDK's static
// entry. It starts with a non-empty app key, takes the user id and the user's consent (all written
// to the log under the tag "IronSource"), makes and destroys banner layouts, and loads and shows
// demand-only interstitials and rewarded videos by placement id: a non-empty id loads an ad that
// stays ready until it is shown, an empty one is refused as an invalid request (1020).
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import standin.StandIn;

public class IronSource {

    private static final String TAG = "IronSource";
    /** A request the SDK refuses: a load for an empty placement id. */
    private static final int INVALID_REQUEST = 1020;
    /** A show for a placement that has no ready ad. */
    private static final int NOTHING_TO_SHOW = 1021;

    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    private static final Set<String> readyInterstitials = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> readyRewardedVideos = Collections.synchronizedSet(new HashSet<String>());
    private static volatile ISDemandOnlyInterstitialListener interstitialListener;
    private static volatile ISDemandOnlyRewardedVideoListener rewardedVideoListener;

    /** No advertising id can be had here. */
    public static String getAdvertiserId(Context context) {
        return null;
    }

    public static void setUserId(String userId) {
        Log.d(TAG, "user id " + userId);
    }

    public static void setAdaptersDebug(boolean enabled) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
        start("demand-only init", appKey, adUnits);
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        start("init", appKey, adUnits);
    }

    /** Starts with a non-empty app key and fails otherwise; there is no init callback, and loads don't wait. */
    private static void start(String mode, String appKey, AD_UNIT[] adUnits) {
        if (TextUtils.isEmpty(appKey)) {
            Log.e(TAG, mode + " failed: no app key");
            return;
        }
        Log.d(TAG, mode + " " + Arrays.toString(adUnits) + " with app key " + appKey);
    }

    public static void setConsent(boolean consent) {
        Log.d(TAG, "consent " + consent);
    }

    /** A banner layout of that size on the Activity; none without an Activity. */
    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return activity == null ? null : new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout layout, String placementId) {
        layout.load(placementId);
    }

    public static void destroyBanner(IronSourceBannerLayout layout) {
        layout.destroy();
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static boolean isISDemandOnlyInterstitialReady(String placementId) {
        return readyInterstitials.contains(placementId);
    }

    public static void loadISDemandOnlyInterstitial(final String placementId) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyInterstitialListener listener = interstitialListener;
                if (TextUtils.isEmpty(placementId)) {
                    if (listener != null) {
                        listener.onInterstitialAdLoadFailed(placementId, invalidRequest());
                    }
                    return;
                }
                readyInterstitials.add(placementId);
                if (listener != null) {
                    listener.onInterstitialAdReady(placementId);
                }
            }
        });
    }

    /** One session: opened, clicked, closed; the ad is no longer ready. */
    public static void showISDemandOnlyInterstitial(final String placementId) {
        final boolean ready = readyInterstitials.remove(placementId);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyInterstitialListener listener = interstitialListener;
                if (listener == null) {
                    return;
                }
                if (!ready) {
                    listener.onInterstitialAdShowFailed(placementId, nothingToShow(placementId));
                    return;
                }
                listener.onInterstitialAdOpened(placementId);
                listener.onInterstitialAdClicked(placementId);
                listener.onInterstitialAdClosed(placementId);
            }
        });
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String placementId) {
        return readyRewardedVideos.contains(placementId);
    }

    public static void loadISDemandOnlyRewardedVideo(final String placementId) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyRewardedVideoListener listener = rewardedVideoListener;
                if (TextUtils.isEmpty(placementId)) {
                    if (listener != null) {
                        listener.onRewardedVideoAdLoadFailed(placementId, invalidRequest());
                    }
                    return;
                }
                readyRewardedVideos.add(placementId);
                if (listener != null) {
                    listener.onRewardedVideoAdLoadSuccess(placementId);
                }
            }
        });
    }

    /** One session: opened, clicked, rewarded, closed; the ad is no longer available. */
    public static void showISDemandOnlyRewardedVideo(final String placementId) {
        final boolean ready = readyRewardedVideos.remove(placementId);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyRewardedVideoListener listener = rewardedVideoListener;
                if (listener == null) {
                    return;
                }
                if (!ready) {
                    listener.onRewardedVideoAdShowFailed(placementId, nothingToShow(placementId));
                    return;
                }
                listener.onRewardedVideoAdOpened(placementId);
                listener.onRewardedVideoAdClicked(placementId);
                listener.onRewardedVideoAdRewarded(placementId);
                listener.onRewardedVideoAdClosed(placementId);
            }
        });
    }

    static IronSourceError invalidRequest() {
        return new IronSourceError(INVALID_REQUEST, "empty placement id");
    }

    private static IronSourceError nothingToShow(String placementId) {
        return new IronSourceError(NOTHING_TO_SHOW, "no ad ready for placement " + placementId);
    }
}
