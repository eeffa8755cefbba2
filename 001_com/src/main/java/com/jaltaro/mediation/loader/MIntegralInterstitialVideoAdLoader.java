/*
 * Loads one Mintegral interstitial video ad for the mediation framework and turns the SDK's
 * callbacks into the base loader's notifications. isSupport and doStartLoad decide whether a
 * request may go ahead. loadAd then builds an MTGInterstitialVideoHandler, attaches a listener and
 * starts the load. When the video loads, the listener wraps the handler in a single-use
 * MIntegralInterstitialVideoWrapper, which is handed on inside an AdWrapper that expires after one
 * hour. The "st" start time written in loadAd is read back later to log how long the load took.
 */
package com.jaltaro.mediation.loader;

import android.text.TextUtils;

import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.jaltaro.mediation.helper.MIntegralHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.IInterstitialAdWrapper;
import com.ushareit.ads.common.tasks.TaskHelper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;

public class MIntegralInterstitialVideoAdLoader extends MIntegralBaseAdLoader {

    /**
     * Matched against adInfo.mPrefix in isSupport, used as the feature key, the sourceId and the
     * network id, and returned by the wrapper's getPrefix.
     */
    public static final String PREFIX_MOBIVSTA_INTERSTITIAL_VIDEO = "mvitlv";

    protected AdContext adContext;

    /**
     * Sets mMaxAdCount to 1, which matches the single-element list that onVideoLoadSuccess
     * reports.
     */
    public MIntegralInterstitialVideoAdLoader(AdContext adContext) {
        super(adContext);

        this.adContext = adContext;
        sourceId = PREFIX_MOBIVSTA_INTERSTITIAL_VIDEO;
        ID_NETWORK_UNIFIED = PREFIX_MOBIVSTA_INTERSTITIAL_VIDEO;
        mMaxAdCount = 1;
    }

    /**
     * The checks run in a fixed order, so the first one that fails decides the code. For example,
     * an adInfo with prefix "mvrwd" gets 9003 even when this feature is forbidden. Only a request
     * that passes all three checks reaches the base class's own rules.
     */
    @Override
    public int isSupport(AdInfo adInfo) {
        if (adInfo == null
                || TextUtils.isEmpty(adInfo.mPrefix)
                || !adInfo.mPrefix.equals(PREFIX_MOBIVSTA_INTERSTITIAL_VIDEO)) {
            return 9003;
        }
        if (FeaturesManager.isFeatureForbid(PREFIX_MOBIVSTA_INTERSTITIAL_VIDEO)) {
            return 9001;
        }

        if (hasNoFillError(adInfo)) {
            return 1001;
        }

        return super.isSupport(adInfo);
    }

    /**
     * Repeats the no-fill check so that a placement with a recorded no-fill error fails with
     * AdException 1001 before the SDK is touched. The SDK is initialized on the calling thread,
     * and loadAd is queued afterwards as a UI task whose exception argument is ignored.
     */
    @Override
    protected void doStartLoad(final AdInfo adInfo) {
        LoggerEx.d("AD.Loader.Mvitlv", "doStartLoad:" + adInfo.mPlacementId);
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
        LoggerEx.d("AD.Loader.Mvitlv", "startLoadAd:" + adInfo.mPlacementId);
        // Records the start time before loading, so the callbacks can compute the elapsed load
        // time from this extra.
        adInfo.putExtra("st", System.currentTimeMillis());

        // The base class's helpers derive both the real placement id and the unit id from the same
        // mPlacementId.
        final MTGInterstitialVideoHandler handler = new MTGInterstitialVideoHandler(adContext.getContext(),
                getRealPlacementId(adInfo.mPlacementId), getUnitId(adInfo.mPlacementId));
        handler.playVideoMute(2);
        // The listener is attached before load() so that it receives that load's result callbacks.
        handler.setInterstitialVideoListener(new InterstitialVideoListenerWrapper(adInfo, handler));
        handler.load();
    }

    /**
     * One instance is created per load. The wrapper field stays null until onVideoLoadSuccess and
     * is then used by the show, click and close events.
     */
    private class InterstitialVideoListenerWrapper implements InterstitialVideoListener {

        AdInfo adInfo;
        MIntegralInterstitialVideoWrapper wrapper;
        MTGInterstitialVideoHandler handler;

        public InterstitialVideoListenerWrapper(AdInfo adInfo, MTGInterstitialVideoHandler handler) {
            this.adInfo = adInfo;
            this.handler = handler;
        }

        /**
         * Left empty; the ad is reported as loaded only from onVideoLoadSuccess.
         */
        @Override
        public void onLoadSuccess(String s, String s1) {

        }

        @Override
        public void onVideoLoadSuccess(String placementId, String unitId) {
            if (adInfo == null) {
                return;
            }
            // For example, with "st" at 1000 and the current time at 4500, the duration is 3500
            // ms. If "st" is missing, the default of 0 makes the duration equal to the current
            // epoch time.
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0L);
            LoggerEx.d("AD.Loader.Mvitlv", "onInterstitialVideoAdLoaded() "
                    + adInfo.mPlacementId + ", duration: " + duration);

            List<AdWrapper> adWrapperList = new ArrayList<>();
            wrapper = new MIntegralInterstitialVideoWrapper(adInfo.mPlacementId, handler);
            // The expiry passed here is EXPIRED_DURATION, and the keyword comes from the wrapper,
            // not from the placement id.
            adWrapperList.add(new AdWrapper(adInfo, EXPIRED_DURATION, wrapper, getAdKeyword(wrapper)));

            notifyAdLoaded(adInfo, adWrapperList);
        }

        @Override
        public void onVideoLoadFail(String error) {
            LoggerEx.d("AD.Loader.Mvitlv", "onInterstitialVideoAdLoadFailed: " + error);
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
            LoggerEx.d("AD.Loader.Mvitlv", "onInterstitialVideoAdShow: " + wrapper.placementId);
            notifyAdImpression(wrapper);
        }

        @Override
        public void onVideoAdClicked(String placementId, String s1) {
            LoggerEx.d("AD.Loader.Mvitlv", "onInterstitialVideoAdClicked: " + adInfo.mPlacementId);
            notifyAdClicked(wrapper);
        }

        @Override
        public void onVideoComplete(String s, String s1) {

        }

        @Override
        public void onEndcardShow(String s, String s1) {

        }

        /**
         * The boolean from the SDK is ignored, and every close is reported as extra event 2 for
         * the wrapper.
         */
        @Override
        public void onAdClose(boolean b) {
            LoggerEx.d("AD.Loader.Mvitlv", "onInterstitialVideoAdClosed: " + adInfo);
            notifyAdExtraEvent(2, wrapper, null);
        }

        /**
         * A failure to show is reported through notifyAdError, the same way as a load failure.
         * Unlike onVideoLoadFail, the error string always goes to parseMVError, even when it is
         * empty.
         */
        @Override
        public void onShowFail(String error) {
            LoggerEx.d("AD.Loader.Mvitlv", "onInterstitialVideoAdLoadFailed: " + error);
            if (adInfo == null) {
                return;
            }

            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0L);
            final AdException adException = MIntegralHelper.parseMVError(error);
            LoggerEx.d("AD.Loader.Mvitlv", "onError() "
                    + adInfo.mPlacementId + " error: " + adException.getMessage() + ", duration: " + duration);

            notifyAdError(adInfo, adException);
        }

        @Override
        public void onAdCloseWithIVReward(boolean b, int i) {

        }
    }

    /**
     * 3600 * 1000 = 3,600,000 ms, which is one hour.
     */
    public static final long EXPIRED_DURATION = 3600 * 1000L;

    /**
     * Single use: isValid stays true only until show runs. The shown flag is set even when the
     * handler is already null, so calling show after destroy still marks the wrapper as used.
     */
    public static class MIntegralInterstitialVideoWrapper implements IInterstitialAdWrapper {

        private MTGInterstitialVideoHandler handler;
        private boolean shown;
        private String placementId;

        public MIntegralInterstitialVideoWrapper(String placementId, MTGInterstitialVideoHandler handler) {
            this.placementId = placementId;
            this.handler = handler;
        }

        @Override
        public void show() {
            if (!isValid()) {
                LoggerEx.w("AD.Loader.Mvitlv", "#show isCalled but it's not valid");
                return;
            }

            if (handler != null) {
                handler.show();
            }
            shown = true;
        }

        /**
         * Detaches the listener and drops the handler but leaves shown unchanged, so isValid can
         * still return true after destroy.
         */
        @Override
        public void destroy() {
            if (handler != null) {
                handler.setInterstitialVideoListener(null);
                handler = null;
            }
        }

        @Override
        public boolean isValid() {
            return !shown;
        }

        @Override
        public String getPrefix() {
            return PREFIX_MOBIVSTA_INTERSTITIAL_VIDEO;
        }

        /**
         * The wrapper itself serves as the tracking object.
         */
        @Override
        public Object getTrackingAd() {
            return this;
        }
    }
}
