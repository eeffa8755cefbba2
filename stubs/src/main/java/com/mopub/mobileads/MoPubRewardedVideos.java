// Stand-in for the MoPub SDK (the SDK is a client of ad services that can't be reached here): rewarded
// videos, one per ad unit, reported to the one listener the app set. A show is one session: started,
// clicked, completed with a successful reward, closed.
package com.mopub.mobileads;

import android.text.TextUtils;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import standin.StandIn;

public class MoPubRewardedVideos {

    private static volatile MoPubRewardedVideoListener listener;
    private static final Set<String> loaded = Collections.synchronizedSet(new HashSet<String>());

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    /** A request without an ad unit id is refused as invalid. */
    public static void loadRewardedVideo(final String adUnitId) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideoListener l = listener;
                if (l == null) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    l.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.MISSING_AD_UNIT_ID);
                    return;
                }
                loaded.add(adUnitId);
                l.onRewardedVideoLoadSuccess(adUnitId);
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    /** Shows the ad loaded for this ad unit, once. */
    public static void showRewardedVideo(final String adUnitId) {
        final boolean ready = loaded.remove(adUnitId);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideoListener l = listener;
                if (l == null) {
                    return;
                }
                if (!ready) {
                    l.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                    return;
                }
                l.onRewardedVideoStarted(adUnitId);
                l.onRewardedVideoClicked(adUnitId);
                l.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward() {
                    @Override
                    public boolean isSuccessful() {
                        return true;
                    }
                });
                l.onRewardedVideoClosed(adUnitId);
            }
        });
    }
}
