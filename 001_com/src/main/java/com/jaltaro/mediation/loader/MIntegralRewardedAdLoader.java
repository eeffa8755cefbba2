/*
 * Loads one Mintegral rewarded video ad and reports its life cycle to the base loader, following
 * the same steps as the interstitial loader but with the "mvrwd" prefix. isSupport and doStartLoad
 * gate the request, and loadAd creates an MTGRewardVideoHandler with its listener and starts the
 * load. The listener maps SDK callbacks to loaded, error, impression, click, close and
 * video-complete notifications. MIntegralRewardedVideoWrapper is an inner class because its show()
 * calls this loader's getRealPlacementId and getUnitId to pass both ids to the handler.
 */
package com.jaltaro.mediation.loader;

import android.text.TextUtils;

import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.jaltaro.mediation.helper.MIntegralHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.IRewardAdWrapper;
import com.ushareit.ads.common.tasks.TaskHelper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;

public class MIntegralRewardedAdLoader extends MIntegralBaseAdLoader {

    /**
     * Serves as the request prefix, the feature key, the sourceId, the network id and the
     * wrapper's prefix.
     */
    public static final String PREFIX_MINTERVAL_REWARDED_VIDEO = "mvrwd";

    protected AdContext adContext;

    /**
     * Sets mMaxAdCount to 1, which matches the single wrapper reported per load.
     */
    public MIntegralRewardedAdLoader(AdContext adContext) {
        super(adContext);

        this.adContext = adContext;
        sourceId = PREFIX_MINTERVAL_REWARDED_VIDEO;
        ID_NETWORK_UNIFIED = PREFIX_MINTERVAL_REWARDED_VIDEO;
        mMaxAdCount = 1;
    }

    /**
     * The order of checks decides the code: a missing or different prefix gives 9003, a forbidden
     * feature gives 9001, and a recorded no-fill error gives 1001. Only a request that passes all
     * three reaches the base class.
     */
    @Override
    public int isSupport(AdInfo adInfo) {
        if (adInfo == null
                || TextUtils.isEmpty(adInfo.mPrefix)
                || !adInfo.mPrefix.equals(PREFIX_MINTERVAL_REWARDED_VIDEO)) {
            return 9003;
        }
        if (FeaturesManager.isFeatureForbid(PREFIX_MINTERVAL_REWARDED_VIDEO)) {
            return 9001;
        }

        if (hasNoFillError(adInfo)) {
            return 1001;
        }

        return super.isSupport(adInfo);
    }

    /**
     * A placement with a recorded no-fill error fails here with AdException 1001. Otherwise the
     * SDK is initialized and loadAd is queued as a UI task, whose exception argument is ignored.
     */
    @Override
    protected void doStartLoad(final AdInfo adInfo) {
        if (hasNoFillError(adInfo)) {
            notifyAdError(adInfo, new AdException(1001));
            return;
        }
        MIntegralHelper.initialize(adContext.getContext());
        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception e) {
                loadAd(adInfo);
            }
        });
    }

    private void loadAd(final AdInfo adInfo) {
        LoggerEx.d("AD.Loader.Mvrwd", "startLoadAd:" + adInfo.mPlacementId);
        // The start time is stored before load() so that onVideoLoadSuccess and onShowFail can
        // measure the elapsed time.
        adInfo.putExtra("st", System.currentTimeMillis());

        final MTGRewardVideoHandler handler = new MTGRewardVideoHandler(adContext.getContext(),
                getRealPlacementId(adInfo.mPlacementId), getUnitId(adInfo.mPlacementId));
        handler.playVideoMute(2);
        // The listener must be set before load() to receive the result of that load.
        handler.setRewardVideoListener(new RewardVideoListenerWrapper(adInfo, handler));
        handler.load();
    }

    /**
     * Created per load and keeps that load's adInfo and handler. The wrapper field is filled in
     * onVideoLoadSuccess and is then used by the later show, click, close and completion events.
     */
    private class RewardVideoListenerWrapper implements RewardVideoListener{

        AdInfo adInfo;
        MIntegralRewardedVideoWrapper wrapper;
        MTGRewardVideoHandler handler;

        public RewardVideoListenerWrapper(AdInfo adInfo, MTGRewardVideoHandler handler) {
            this.adInfo = adInfo;
            this.handler = handler;
        }

        /**
         * Only logs; the ad is reported as loaded from onVideoLoadSuccess.
         */
        @Override
        public void onLoadSuccess(String s, String s1) {
            LoggerEx.d("AD.Loader.Mvrwd", "onLoadSuccess() " + adInfo.mPlacementId);
        }

        @Override
        public void onVideoLoadSuccess(String placementId, String unitId) {
            if (adInfo == null) {
                return;
            }
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0L);

            List<AdWrapper> adWrapperList = new ArrayList<>();
            wrapper = new MIntegralRewardedVideoWrapper(adInfo.mPlacementId, handler);
            // Unlike the interstitial loader, the keyword here is taken from the placement id, not
            // from the wrapper.
            adWrapperList.add(new AdWrapper(adInfo, EXPIRED_DURATION, wrapper, getAdKeyword(adInfo.mPlacementId)));

            notifyAdLoaded(adInfo, adWrapperList);
            LoggerEx.d("AD.Loader.Mvrwd", "onRewardedVideoAdLoaded() "
                    + adInfo.mPlacementId + ", duration: " + duration + ", mRewardedVideoAd = " + wrapper + ", pid = " + adInfo.getStringExtra("pid"));
        }

        @Override
        public void onVideoLoadFail(String error) {
            LoggerEx.d("AD.Loader.Mvrwd", "onRewardedVideoAdLoadFailed: " + error);
            if (adInfo == null) {
                return;
            }

            AdException adException;
            // A null or empty error skips parseMVError and becomes code 1.
            if (TextUtils.isEmpty(error)) {
                adException = new AdException(1, "unknown error");
            } else {
                adException = MIntegralHelper.parseMVError(error);
            }
            notifyAdError(adInfo, adException);
        }

        @Override
        public void onAdShow() {
            LoggerEx.d("AD.Loader.Mvrwd", "onRewardedVideoAdShow: " + wrapper + ", pid = " + adInfo.getStringExtra("pid"));
            notifyAdImpression(wrapper);
        }

        /**
         * The completion flag and the reward name and amount are not forwarded; every close is
         * reported as extra event 2.
         */
        @Override
        public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
            LoggerEx.d("AD.Loader.Mvrwd", "onRewardedVideoAdClosed: " + adInfo);
            notifyAdExtraEvent(2, wrapper, null);
        }

        /**
         * Reports a failure to show as an ad error. The error always goes through parseMVError,
         * even when it is empty.
         */
        @Override
        public void onShowFail(String error) {
            LoggerEx.d("AD.Loader.Mvrwd", "onRewardedVideoAdLoadFailed: " + error);
            if (adInfo == null) {
                return;
            }

            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0L);
            final AdException adException = MIntegralHelper.parseMVError(error);
            LoggerEx.d("AD.Loader.Mvrwd", "onError() "
                    + adInfo.mPlacementId + " error: " + adException.getMessage() + ", duration: " + duration);

            notifyAdError(adInfo, adException);
        }

        @Override
        public void onVideoAdClicked(String s, String s1) {
            LoggerEx.d("AD.Loader.Mvrwd", "onRewardedVideoAdClicked: ");
            notifyAdClicked(wrapper);
        }

    /**
     * Each completed video is reported as extra event 4 for the current wrapper.
     */
    @Override
    public void onVideoComplete(String s, String s1) {
        LoggerEx.d("AD.Loader.Mvrwd", "onVideoComplete");
        notifyAdExtraEvent(4, wrapper, null);
    }

    @Override
    public void onEndcardShow(String s, String s1) {

    }

}

    /**
     * 3600 * 1000 = 3,600,000 ms, which is one hour; it is passed as the expiry to AdWrapper.
     */
    public static final long EXPIRED_DURATION = 3600 * 1000L;

    /**
     * Single use: show works once, then isValid returns false. The placement id is split again
     * into its real placement id and unit id when the ad is shown.
     */
    public class MIntegralRewardedVideoWrapper implements IRewardAdWrapper {

        private MTGRewardVideoHandler handler;
        private boolean shown;
        public String placementId;

        public MIntegralRewardedVideoWrapper(String placementId, MTGRewardVideoHandler handler) {
            this.placementId = placementId;
            this.handler = handler;
        }

        @Override
        public void show() {
            if (!isValid()) {
                LoggerEx.w("AD.Loader.Mvrwd", "#show isCalled but it's not valid");
                return;
            }

            if (handler != null) {
                handler.show(getRealPlacementId(placementId), getUnitId(placementId));
            }
            // The wrapper is marked as shown even when the handler is null after destroy, so any
            // later show is refused.
            shown = true;
        }

        /**
         * Clears the listener and drops the handler; shown keeps its value.
         */
        @Override
        public void destroy() {
            if (handler != null) {
                handler.setRewardVideoListener(null);
                handler = null;
            }
        }

        @Override
        public boolean isValid() {
            LoggerEx.d("AD.Loader.Mvrwd", "hasShown =" + shown);
            return !shown;
        }

        @Override
        public String getPrefix() {
            return PREFIX_MINTERVAL_REWARDED_VIDEO;
        }

        @Override
        public Object getTrackingAd() {
            return this;
        }
    }

}
