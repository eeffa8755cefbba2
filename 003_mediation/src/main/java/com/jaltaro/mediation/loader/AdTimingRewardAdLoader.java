/*
 * Loads and shows rewarded videos through the AdTiming SDK for entries whose prefix starts with
 * the reward prefix. As in the interstitial loader, doStartLoad stamps the start time, waits for
 * the shared AdTimingHelper initialization and then registers a listener bound to the entry.
 * Availability changes either deliver one one-hour AdWrapper or fail the load with code 1. A
 * wrapper's show() redirects the latest listener, kept in adListener, to itself before showing, so
 * the impression, click, close and reward callbacks report the shown wrapper. Close and reward are
 * passed on as extra events 3 and 4.
 */
package com.jaltaro.mediation.loader;

import android.os.Build;
import android.text.TextUtils;

import com.adtiming.mediationsdk.utils.error.AdTimingError;
import com.adtiming.mediationsdk.utils.model.Scene;
import com.adtiming.mediationsdk.video.AdTimingRewardedVideo;
import com.adtiming.mediationsdk.video.RewardedVideoListener;
import com.jaltaro.mediation.helper.AdTimingHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.IRewardAdWrapper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;

public class AdTimingRewardAdLoader extends AdTimingBaseAdLoader {
    public static final String PREFIX_ADTIMING_REWARD = "adtimingrwd";
    // 激励广告1小时过期
    public static final long EXPIRED_DURATION = 60 * 60 * 1000;
    /** The listener last given to the SDK, which holds one at a time. */
    private RewardedVideoListenerWrapper adListener;

    /**
     * Only sourceId is set here, so the unified network id and ad count stay as the base class
     * left them. The context is read later from the base field mAdContext.
     */
    public AdTimingRewardAdLoader(AdContext context) {
        super(context);
        sourceId = PREFIX_ADTIMING_REWARD;
    }

    /**
     * Each call overwrites adListener, so wrappers shown afterwards redirect the listener of the
     * newest registered load.
     */
    private void registerAdListener(AdInfo ai) {
        // 注册相应广告 placement id 的加载回调
        adListener = new RewardedVideoListenerWrapper(ai);
        AdTimingRewardedVideo.setAdListener(adListener);
    }

    @Override
    public int isSupport(AdInfo adInfo) {
        // AdTiming requires API level 16 or higher
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return 9002;
        }

        // This is a prefix match, not equality: "adtimingrwd" and "adtimingrwd2" both pass, while
        // "adtimingitl" returns 9003.
        if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix) || !adInfo.mPrefix.startsWith(PREFIX_ADTIMING_REWARD)) {
            return 9003;
        }

        if (FeaturesManager.isFeatureForbid(PREFIX_ADTIMING_REWARD)) {
            return 9001;
        }
        // doStartLoad checks this as well and turns the same condition into a 1001 load error.
        if (hasNoFillError(adInfo)) {
            return 1001;
        }

        return super.isSupport(adInfo);
    }

    @Override
    protected void doStartLoad(final AdInfo adInfo) {
        LoggerEx.d("AD.Loader.AdTimingRwd", "doStartLoad  id = " + adInfo.mPlacementId);
        if (hasNoFillError(adInfo)) {
            notifyAdError(adInfo, new AdException(1001));
            return;
        }
        // Start time for the duration logged by the availability and show-failure callbacks; when
        // absent, it reads as 0.
        adInfo.putExtra("st", System.currentTimeMillis());

        // Registration waits for the shared AdTiming initialization. A failed init fails the load.
        AdTimingHelper.initialize(mAdContext.getContext(), new AdTimingHelper.AdTimingInitializationListener() {
            @Override
            public void onInitSucceed() {
                LoggerEx.d("AD.Loader.AdTimingRwd", "AdTiming init succeed");
                // 注册请求广告回调
                registerAdListener(adInfo);
            }

            @Override
            public void onInitFailed() {
                LoggerEx.d("AD.Loader.AdTimingRwd", "AdTiming init fail");
                // No listener is registered on this path, so the load ends with this error alone.
                notifyAdError(adInfo, new AdException(9011));
            }
        });
    }

    /**
     * Bridges SDK video events to the loader's notifications, using the entry it was created for
     * and whichever wrapper it currently holds.
     */
    private class RewardedVideoListenerWrapper implements RewardedVideoListener {
        AdInfo adInfo;
        AdTimingRewardWrapper wrapper;

        public RewardedVideoListenerWrapper(AdInfo adInfo) {
            this.adInfo = adInfo;
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            LoggerEx.d("AD.Loader.AdTimingRwd", "onRewardedVideoAvailabilityChanged() placement= %s, available= %s",
                    this.adInfo.mPlacementId, available);
            if (adInfo == null) {
                return;
            }
            long d = System.currentTimeMillis()
                    - adInfo.getLongExtra("st", 0L);
            // true produces a fresh wrapper and a one-element list for notifyAdLoaded, and false
            // fails the same entry with a fixed message.
            if (available) {
                LoggerEx.d("AD.Loader.AdTimingRwd", "onRewardAdLoaded() " + adInfo.mPlacementId + ", duration: " + d);
                List<AdWrapper> adList = new ArrayList<>();
                // wrapper is replaced on every availability change. A show points it at the shown
                // ad, which the show, click, close and reward callbacks then report.
                wrapper = new AdTimingRewardWrapper(adInfo.mPlacementId);
                // The ad lives for EXPIRED_DURATION, 3,600,000 ms, and carries the keyword the
                // base class derives from the placement id.
                adList.add(new AdWrapper(adInfo, EXPIRED_DURATION, wrapper,
                        getAdKeyword(adInfo.mPlacementId)));
                notifyAdLoaded(adInfo, adList);
            } else {
                LoggerEx.d("AD.Loader.AdTimingRwd", "onRewardAdLoadFail() for no videos are available "
                        + ",placementId=" + adInfo.mPlacementId + ", duration: " + d);
                AdException adException = new AdException(
                        1,
                        "no videos are available");
                notifyAdError(adInfo, adException);
            }
        }

        /**
         * The start and end of playback are not reported; the impression comes from
         * onRewardedVideoAdShowed.
         */
        @Override
        public void onRewardedVideoAdStarted(Scene scene) {
        }

        @Override
        public void onRewardedVideoAdShowed(Scene scene) {
            LoggerEx.d("AD.Loader.AdTimingRwd", "onRewardAdDisplayed: scene= %s ,ad =s,", scene, adInfo);
            // Reports the wrapper set by show(), or the newest one if no show has redirected this
            // listener.
            notifyAdImpression(wrapper);
        }

        @Override
        public void onRewardedVideoAdShowFailed(Scene scene, AdTimingError error) {
            LoggerEx.d("AD.Loader.AdTimingRwd", "onRewardAdShowFailed: scene= %s ,ad =s,", scene, adInfo);
            if (adInfo == null) {
                return;
            }
            long d = System.currentTimeMillis()
                    - adInfo.getLongExtra("st", 0L);
            // The SDK's error code is mapped by AdTimingHelper and reported as a failure of this
            // entry.
            AdException adException = AdTimingHelper.parseATError(error.getErrorCode());
            LoggerEx.d("AD.Loader.AdTimingRwd", "onRewardAdError() " + adInfo.mPlacementId + " error: " + adException.getMessage() + ", duration: " + d);
            notifyAdError(adInfo, adException);
        }

        @Override
        public void onRewardedVideoAdClicked(Scene scene) {
            LoggerEx.d("AD.Loader.AdTimingRwd", "onRewardAdClicked: ");
            notifyAdClicked(wrapper);
        }

        @Override
        public void onRewardedVideoAdClosed(Scene scene) {
            LoggerEx.d("AD.Loader.AdTimingRwd", "onRewardAdClosed scene= %s ,ad =s,", scene, adInfo);
            // Reported as extra event 3, where the interstitial loader uses 2 for its close.
            notifyAdExtraEvent(3, wrapper, null);
        }

        @Override
        public void onRewardedVideoAdEnded(Scene scene) {
        }

        @Override
        public void onRewardedVideoAdRewarded(Scene scene) {
            LoggerEx.d("AD.Loader.AdTimingRwd", "onRewardAdRewarded scene= %s ,ad =s,", scene, adInfo);
            // The reward is a separate extra event, 4, on the same wrapper, kept apart from the
            // close event.
            notifyAdExtraEvent(4, wrapper, null);
        }
    }

    /**
     * A one-shot handle for a loaded rewarded video that stays valid until show() is first called.
     */
    private class AdTimingRewardWrapper implements IRewardAdWrapper {
        public String placementId;
        private boolean shown;

        AdTimingRewardWrapper(String placementId) {
            this.placementId = placementId;
        }

        @Override
        public Object getTrackingAd() {
            return this;
        }

        @Override
        public void show() {
            if (!isValid()) {
                LoggerEx.w("AD.Loader.AdTimingRwd", "#show isCalled but it's not valid");
                return;
            }
            // If the SDK is not ready, nothing is shown and the listener keeps its wrapper. shown
            // is still set, though, so a second call only logs a warning.
            if (AdTimingRewardedVideo.isReady()) {
                // The SDK reports the show to its one listener, that of the latest load.
                adListener.wrapper = this;
                AdTimingRewardedVideo.showAd(placementId);
            }
            shown = true;
        }

        @Override
        public boolean isValid() {
            return !shown;
        }

        @Override
        public String getPrefix() {
            return PREFIX_ADTIMING_REWARD;
        }

        @Override
        public void destroy() {
        }
    }


}
