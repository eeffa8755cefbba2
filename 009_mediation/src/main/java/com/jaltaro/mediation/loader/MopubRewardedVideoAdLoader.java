/*
 * Loads and shows MoPub rewarded video ads for placements whose prefix starts with "mopubrwd". A
 * load first rejects placements with a recorded no-fill error. It then initializes MoPub from a UI
 * task with the top running activity and requests the placement. One listener per loader is
 * registered with MoPub and turns the SDK callbacks into loaded, error, click, close and reward
 * notifications for whichever request it currently holds. A successful load hands back a one-shot
 * reward wrapper and fails waiting requests that share the running request's layer id.
 */
package com.jaltaro.mediation.loader;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.jaltaro.mediation.helper.MopubHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.IRewardAdWrapper;
import com.ushareit.ads.common.tasks.TaskHelper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.innerapi.SanAdInnerProxy;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MopubRewardedVideoAdLoader extends MopubBaseAdLoader {

    public static final String PREFIX_MOPUB_REWARDEDVIDEO = "mopubrwd";
    private static final String TAG = "AD.Loader.MopubRwd";
    /**
     * Fallback lifetime passed to getExpiredDuration: 13,500,000 ms is 225 minutes, or 3.75 hours.
     */
    public static final long EXPIRED_DURATION = 13500000L;

    /**
     * Created on the first load and reused afterwards, so the SDK listener is set only once; later
     * loads only swap its current AdInfo.
     */
    private MoPubRewardedVideoListenerWrapper listenerWrapper;

    private long expiredDuration;

    public MopubRewardedVideoAdLoader(AdContext adContext) {
        super(adContext);
        sourceId = PREFIX_MOPUB_REWARDEDVIDEO;
        expiredDuration = getExpiredDuration(PREFIX_MOPUB_REWARDEDVIDEO, EXPIRED_DURATION);
        mMaxAdCount = 1;
    }


    @Override
    protected void doStartLoad(AdInfo info) {
        // A recorded no-fill fails the request with 1001 before any SDK work is done.
        if (hasNoFillError(info)) {
            notifyAdError(info, new AdException(1001));
            return;
        }
        // The start time is stored before the asynchronous initialization, so it marks when the
        // request began rather than when MoPub became ready.
        info.putExtra("st", System.currentTimeMillis());
        LoggerEx.d(TAG, "doStartLoad() " + info.mPlacementId);
        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception e) {
                MopubHelper.initialize(SanAdInnerProxy.getRunningTopActivity(), new MopubHelper.MopubInitializationListener() {
                    @Override
                    public void onInitSucceed() {
                        loadRewardedVideo(info);
                    }

                    @Override
                    public void onInitFailed() {
                        notifyAdError(info, new AdException(9011));
                    }
                });
            }
        });
    }

    /**
     * After a success, fails every waiting request whose layer id matches the first running
     * request, using 9010, and removes it under mQueueLocker. For example, with running A (layer
     * L1) and waiting B (L1) and C (L2), only B is failed and removed. Nothing happens when the
     * running queue is empty or the layer id is empty.
     */
    private void errorCallbackBySuccess() {
        if (mRunningQueue.isEmpty()) {
            return;
        }
        String layerSId = mRunningQueue.get(0).mLayerSId;
        LoggerEx.d(TAG, "#manualErrorCallbackBySuccess layerSId=%s", layerSId);
        if (TextUtils.isEmpty(layerSId)) {
            return;
        }
        AdException exception = new AdException(9010);
        synchronized (mQueueLocker) {
            Iterator<AdInfo> iterator = mWaitingQueue.iterator();
            while (iterator.hasNext()) {
                AdInfo queuedInfo = iterator.next();
                if (queuedInfo.mLayerSId.equals(layerSId)) {
                    notifyAdError(queuedInfo, exception);
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public int isSupport(AdInfo info) {
        // The checks run in order and the first that fails gives the code: prefix 9003, API level
        // 9002, forbidden feature 9001, no-fill 1001, then the base checks.
        if (info == null || TextUtils.isEmpty(info.mPrefix) || !info.mPrefix.startsWith(PREFIX_MOPUB_REWARDEDVIDEO)) {
            return 9003;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return 9002;
        }
        if (FeaturesManager.isFeatureForbid(PREFIX_MOPUB_REWARDEDVIDEO)) {
            return 9001;
        }
        if (hasNoFillError(info)) {
            return 1001;
        }
        return super.isSupport(info);
    }

    /**
     * Wraps the SDK's static, placement-keyed calls in an object that serves as the tracking ad
     * for impression, click and extra events.
     */
    public abstract static class EmptyMopubRewardedVideoAd {
        public abstract void show();

        public abstract boolean isLoaded();
    }

    final void loadRewardedVideo(AdInfo info) {
        if (listenerWrapper == null) {
            listenerWrapper = new MoPubRewardedVideoListenerWrapper(info);
            MoPubRewardedVideos.setRewardedVideoListener(listenerWrapper);
        } else {
            // Reject with 9017 while the current request's ad is on screen. Swapping adInfo now
            // would send that ad's close and reward callbacks to the new request.
            if (listenerWrapper.isShowing()) {
                LoggerEx.d(TAG, "isShowing ... ERROR_CODE_SINGLE_AD_SOURCE_SHOWING");
                notifyAdError(info, new AdException(9017));
                return;
            }
            listenerWrapper.setAdInfo(info);
        }

        // The result arrives asynchronously through the listener's load success or failure
        // callback.
        MoPubRewardedVideos.loadRewardedVideo(info.mPlacementId);
        LoggerEx.d(TAG, "doStartLoad ...");
    }


    private class MoPubRewardedVideoListenerWrapper implements MoPubRewardedVideoListener {

        private AdInfo adInfo;
        private AdInfo shownAdInfo;
        private EmptyMopubRewardedVideoAd videoAd;

        MoPubRewardedVideoListenerWrapper(final AdInfo info) {
            adInfo = info;
            // These methods read the adInfo field at call time, so after setAdInfo the same object
            // acts on the newest placement.
            videoAd = new EmptyMopubRewardedVideoAd() {
                @Override
                public void show() {
                    MoPubRewardedVideos.showRewardedVideo(adInfo.mPlacementId);
                    notifyAdImpression(videoAd);
                    // Marks the ad as showing until onRewardedVideoClosed or setAdInfo clears it.
                    shownAdInfo = adInfo;
                }

                @Override
                public boolean isLoaded() {
                    return MoPubRewardedVideos.hasRewardedVideo(adInfo.mPlacementId);
                }
            };
        }

        public void setAdInfo(AdInfo info) {
            adInfo = info;
            shownAdInfo = null;
        }

        @Override
        public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
            LoggerEx.d(TAG, "onRewardedVideoLoadSuccess: [%s] isLoaded = %s", adInfo.mPlacementId, videoAd.isLoaded());
            // A success is reported only if the SDK actually holds a video for the placement.
            // Otherwise it goes down the failure path as VIDEO_NOT_AVAILABLE.
            if (!videoAd.isLoaded()) {
                onRewardedVideoLoadFailure(adInfo.mPlacementId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                return;
            }
            // Sibling requests are failed before this request is reported as loaded.
            errorCallbackBySuccess();
            List<AdWrapper> adList = new ArrayList<>();
            adList.add(new AdWrapper(adInfo, expiredDuration, new MopubRewardWrapper(videoAd), getAdKeyword(videoAd)));
            notifyAdLoaded(adInfo, adList);
        }

        @Override
        public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            LoggerEx.d(TAG, "onRewardedVideoLoadFailure: [%s] " + errorCode, adInfo.mPlacementId);
            reportError(MopubRewardedVideoAdLoader.this, adInfo, errorCode);
        }

        @Override
        public void onRewardedVideoStarted(@NonNull String adUnitId) {
            LoggerEx.d(TAG, "onRewardedVideoStarted: ");
        }

        @Override
        public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            LoggerEx.d(TAG, "onRewardedVideoPlaybackError: ");
        }

        @Override
        public void onRewardedVideoClicked(@NonNull String adUnitId) {
            LoggerEx.d(TAG, "RewardedAd Clicked: ");
            notifyAdClicked(videoAd);
        }

        @Override
        public void onRewardedVideoClosed(@NonNull String adUnitId) {
            LoggerEx.d(TAG, "RewardedAd Closed: ");
            shownAdInfo = null;
            // A close is always forwarded as extra event 3, while a completion is forwarded as
            // event 4 only when the reward succeeded.
            notifyAdExtraEvent(3, videoAd, null);
        }

        @Override
        public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
            LoggerEx.d(TAG, "RewardedAd Completed: reward.isSuccessful = " + reward.isSuccessful());
            if (reward.isSuccessful()) {
                notifyAdExtraEvent(4, videoAd, null);
            }
        }

        boolean isShowing() {
            // True only while the ad that was shown belongs to the request the listener currently
            // holds.
            return shownAdInfo != null && shownAdInfo == adInfo;
        }
    }

    /**
     * Shows the wrapped ad at most once and reports the loader's prefix.
     */
    public class MopubRewardWrapper implements IRewardAdWrapper {

        private EmptyMopubRewardedVideoAd videoAd;
        private boolean shown;

        MopubRewardWrapper(EmptyMopubRewardedVideoAd videoAd) {
            this.videoAd = videoAd;
        }

        @Override
        public Object getTrackingAd() {
            return videoAd;
        }

        @Override
        public void show() {
            if (!isValid()) {
                LoggerEx.w(TAG, "#show isCalled but it's not valid");
                return;
            }
            videoAd.show();
            shown = true;
        }

        public void destroy() {
        }

        @Override
        public boolean isValid() {
            // Invalid after the first successful show, or once the SDK no longer holds a video for
            // the placement.
            return !shown && videoAd != null && videoAd.isLoaded();
        }

        @Override
        public String getPrefix() {
            return PREFIX_MOPUB_REWARDEDVIDEO;
        }
    }
}
