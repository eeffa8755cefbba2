/*
 * Loads interactive ads through MTGInteractiveHandler for AdInfo entries whose prefix is exactly
 * "mvitli". doStartLoad rejects a recorded no-fill, initializes the helper on the calling thread
 * and posts loadInteractive as a UI task. That task stores the "st" start time and builds a
 * handler from the ids split out of mPlacementId. An InteractiveAdsListenerWrapper turns the
 * handler's callbacks into loaded, error, impression, click and close notices. The
 * MIntegralInteractiveWrapper it creates lets a caller show the ad once.
 */
package com.jaltaro.mediation.loader;

import android.text.TextUtils;

import com.mintegral.msdk.interactiveads.out.InteractiveAdsListener;
import com.mintegral.msdk.interactiveads.out.MTGInteractiveHandler;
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
import java.util.HashMap;
import java.util.List;

public class MIntegralInteractiveAdLoader extends MIntegralBaseAdLoader {

    public final static String TAG = "AD.Loader.Mvitli";
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, the lifetime given to each loaded ad's AdWrapper.
     */
    public static final long EXPIRED_DURATION = 60 * 60 * 1000; // 1 hours

    public static final String PREFIX_MOBIVSTA_INTERACTIVE = "mvitli";

    public MIntegralInteractiveAdLoader(AdContext adContext) {
        super(adContext);
        sourceId = PREFIX_MOBIVSTA_INTERACTIVE;
        // Replaces the "mv" set by the parent constructor, so this loader reports under its own
        // prefix.
        ID_NETWORK_UNIFIED = PREFIX_MOBIVSTA_INTERACTIVE;
        // One ad per request, matching the single AdWrapper reported on success.
        mMaxAdCount = 1;
    }

    private void loadInteractive(final AdInfo adInfo) {
        // Stored inside the UI task, just before the handler loads, so durations count from the
        // load and not from the time spent waiting in the queue.
        adInfo.putExtra("st", System.currentTimeMillis());
        LoggerEx.d(TAG, "doStartLoad() " + adInfo.mPlacementId);
        // Without a "-" in mPlacementId this map is empty, and a malformed id gives two empty
        // strings; the handler is built with whatever the map holds.
        HashMap<String, Object> properties = getAdParamId(adInfo.mPlacementId);
        MTGInteractiveHandler handler = new MTGInteractiveHandler(mAdContext.getContext(), properties);
        handler.setInteractiveAdsListener(new InteractiveAdsListenerWrapper(adInfo, handler));
        handler.load();
    }

    @Override
    public int isSupport(AdInfo adInfo) {
        // Uses equals, unlike the banner loader's startsWith, so only the exact prefix passes;
        // this loader has no platform-version check.
        if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix) || !adInfo.mPrefix.equals(PREFIX_MOBIVSTA_INTERACTIVE)) {
            return 9003;
        }

        if (FeaturesManager.isFeatureForbid(PREFIX_MOBIVSTA_INTERACTIVE)) {
            return 9001;
        }

        if (hasNoFillError(adInfo)) {
            return 1001;
        }

        return super.isSupport(adInfo);
    }

    @Override
    protected void doStartLoad(final AdInfo adInfo) {
        LoggerEx.d(TAG, "doStartLoad:" + adInfo.mPlacementId);
        // Reports the same 1001 code that isSupport returns, before the helper is initialized.
        if (hasNoFillError(adInfo)) {
            notifyAdError(adInfo, new AdException(1001));
            return;
        }

        MIntegralHelper.initialize(mAdContext.getContext());
        // 在UI线程下加载
        TaskHelper.exec(new TaskHelper.UITask() {

            @Override
            public void callback(Exception e) {
                MIntegralInteractiveAdLoader.this.loadInteractive(adInfo);
            }
        });
    }

    private class InteractiveAdsListenerWrapper implements InteractiveAdsListener {

        final MIntegralInteractiveAdLoader loader;
        AdInfo adInfo;
        MTGInteractiveHandler handler;
        MIntegralInteractiveWrapper adWrapper;

        public InteractiveAdsListenerWrapper(AdInfo info, MTGInteractiveHandler handler) {
            this.loader = MIntegralInteractiveAdLoader.this;
            this.adInfo = info;
            this.handler = handler;
        }

        /**
         * Left empty; success is reported from onInterActiveMaterialLoadSuccess instead.
         */
        public void onInteractivelLoadSuccess(int playTime) {
        }

        /**
         * Creates the wrapper that the show, close and click callbacks later read; a null adInfo
         * returns without any loaded or error notice.
         */
        public void onInterActiveMaterialLoadSuccess() {
            if (adInfo == null) {
                return;
            }
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            LoggerEx.d(TAG, "onInterActiveAdLoaded() " + adInfo.mPlacementId + ", duration: " + duration);
            List<AdWrapper> adWrappers = new ArrayList<>();
            adWrapper = new MIntegralInteractiveWrapper(adInfo.mPlacementId, handler);
            adWrappers.add(new AdWrapper(adInfo, EXPIRED_DURATION, adWrapper, getAdKeyword(adInfo.mPlacementId)));
            loader.notifyAdLoaded(adInfo, adWrappers);
        }

        @Override
        public void onInteractiveLoadFail(String errorInfo) {
            LoggerEx.d(TAG, "onInteractiveLoadFail: " + errorInfo);

            if (adInfo == null) {
                return;
            }

            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            LoggerEx.d(TAG, "onError() " + adInfo.mPlacementId + " error: " + errorInfo + ", duration: " + duration);
            // The raw message goes straight to parseMVError, whereas the banner loader maps an
            // empty message to code 1 itself.
            AdException adException = MIntegralHelper.parseMVError(errorInfo);
            loader.notifyAdError(adInfo, adException);
        }

        /**
         * Reports the wrapper rather than a view, and reads adWrapper, so it relies on the
         * material-load callback having set it.
         */
        public void onInteractiveShowSuccess() {
            LoggerEx.d(TAG, "onInterActiveAdOpened: " + adWrapper.placementId);
            loader.notifyAdImpression(adWrapper);
        }

        public void onInteractiveShowFail(String errorInfo) {
            LoggerEx.d(TAG, "onInterActiveAdLoadFailed: " + errorInfo);

            if (adInfo == null) {
                return;
            }


            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            AdException adException = MIntegralHelper.parseMVError(errorInfo);
            LoggerEx.d(TAG, "onError() " + adInfo.mPlacementId + " error: " + adException.getMessage() + ", duration: "
                    + duration);
            // A show failure is reported through the same error notice as a load failure, with a
            // duration measured from "st".
            loader.notifyAdError(adInfo, adException);
        }

        public void onInteractiveClosed() {
            LoggerEx.d(TAG, "onInteractiveAdClosed: " + adInfo);
            // Close is sent as extra event 2 with no payload, the same code the interstitial
            // loader uses.
            loader.notifyAdExtraEvent(2, adWrapper, null);
        }

        public void onInteractiveAdClick() {
            LoggerEx.d(TAG, "onInterActiveAdClicked: ");
            loader.notifyAdClicked(adWrapper);
        }

        public void onInteractivePlayingComplete(boolean hasRewarded) {
        }
    }

    /**
     * Static, so it holds no reference to the loader. It allows one show: the first call shows
     * through the handler and sets shown, after which isValid is false and later calls only log a
     * warning.
     */
    public static class MIntegralInteractiveWrapper implements IInterstitialAdWrapper {

        boolean shown = false;
        String placementId;
        MTGInteractiveHandler handler;

        public MIntegralInteractiveWrapper(String placementId, MTGInteractiveHandler handler) {
            this.placementId = placementId;
            this.handler = handler;
        }

        @Override
        public Object getTrackingAd() {
            return this;
        }

        @Override
        public void show() {
            if (!isValid()) {
                LoggerEx.w(TAG, "#show isCalled but it's not valid");
                return;
            }
            if (handler != null) {
                handler.show();
            }
            // Set even when destroy has already cleared handler, so a show after destroy still
            // uses up the single show.
            shown = true;
        }

        public void destroy() {
            if (handler != null) {
                // Clearing the listener before dropping the handler unhooks the
                // InteractiveAdsListenerWrapper from it; shown is untouched, so isValid can still
                // be true after destroy.
                handler.setInteractiveAdsListener(null);
                handler = null;
            }
        }

        @Override
        public boolean isValid() {
            return !shown;
        }

        @Override
        public String getPrefix() {
            return PREFIX_MOBIVSTA_INTERACTIVE;
        }
    }
}
