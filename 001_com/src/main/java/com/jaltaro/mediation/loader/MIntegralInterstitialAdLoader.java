/*
 * Loads interstitial ads through MTGInterstitialHandler for AdInfo entries whose prefix is exactly
 * "mvitl". doStartLoad rejects a recorded no-fill, initializes the helper on the calling thread
 * and posts loadInterstitial as a UI task. That task stores the "st" start time, builds a handler
 * from the ids split out of mPlacementId and preloads it. An InterstitialListenerWrapper turns the
 * handler's callbacks into loaded, error, impression, click and close notices. The
 * MIntegralInterstitialWrapper created on success lets a caller show the ad once.
 */
package com.jaltaro.mediation.loader;

import android.text.TextUtils;

import com.mintegral.msdk.MIntegralConstans;
import com.mintegral.msdk.out.InterstitialListener;
import com.mintegral.msdk.out.MTGInterstitialHandler;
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

public class MIntegralInterstitialAdLoader extends MIntegralBaseAdLoader {

    public final static String TAG = "AD.Loader.Mvitl";
    /**
     * 3,600,000 ms, so each loaded interstitial expires an hour after its AdWrapper is built.
     */
    public static final long EXPIRED_DURATION = 60 * 60 * 1000; // 1 hours

    public static final String PREFIX_MOBIVSTA_INTERSTITIAL = "mvitl";

    public MIntegralInterstitialAdLoader(AdContext adContext) {
        super(adContext);
        sourceId = PREFIX_MOBIVSTA_INTERSTITIAL;
        // Overrides the parent's "mv" with this loader's own prefix.
        ID_NETWORK_UNIFIED = PREFIX_MOBIVSTA_INTERSTITIAL;
        // Limits each request to one ad, matching the single AdWrapper sent on success.
        mMaxAdCount = 1;
    }

    private void loadInterstitial(final AdInfo adInfo) {
        // Stored at the start of the UI task, so the durations logged by the listener measure only
        // the preload.
        adInfo.putExtra("st", System.currentTimeMillis());
        // "p1-u1" gives placement "p1" and unit "u1"; with no "-" the map is empty and both logged
        // values are null.
        HashMap<String, Object> properties = getAdParamId(adInfo.mPlacementId);
        LoggerEx.d(TAG, "#load placementId = " + properties.get(MIntegralConstans.PLACEMENT_ID) + ", Unit id="
                + properties.get("unit_id"));
        MTGInterstitialHandler handler = new MTGInterstitialHandler(mAdContext.getContext(), properties);
        handler.setInterstitialListener(new InterstitialListenerWrapper(adInfo, handler));
        // preload is called rather than show; showing waits for MIntegralInterstitialWrapper.show
        // after the loaded notice.
        handler.preload();
    }

    @Override
    public int isSupport(AdInfo adInfo) {
        // An exact match is required, so a prefix such as "mvitli" is rejected here and handled by
        // the interactive loader.
        if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix) || !adInfo.mPrefix.equals(PREFIX_MOBIVSTA_INTERSTITIAL)) {
            return 9003;
        }

        if (FeaturesManager.isFeatureForbid(PREFIX_MOBIVSTA_INTERSTITIAL)) {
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
        // Reports the same 1001 code as isSupport, before the helper is initialized or any task is
        // posted.
        if (hasNoFillError(adInfo)) {
            notifyAdError(adInfo, new AdException(1001));
            return;
        }

        // Initialized on the calling thread before the task is posted, so it has always run by the
        // time loadInterstitial starts.
        MIntegralHelper.initialize(mAdContext.getContext());
        // 在UI线程下预加载
        TaskHelper.exec(new TaskHelper.UITask() {

            @Override
            public void callback(Exception e) {
                MIntegralInterstitialAdLoader.this.loadInterstitial(adInfo);
            }
        });
    }

    /**
     * One instance per preload; it keeps the AdInfo and handler so its callbacks can build the
     * wrapper and report against the right request.
     */
    private class InterstitialListenerWrapper implements InterstitialListener {

        final MIntegralInterstitialAdLoader loader;
        AdInfo adInfo;
        MTGInterstitialHandler handler;
        MIntegralInterstitialWrapper adWrapper;

        public InterstitialListenerWrapper(AdInfo info, MTGInterstitialHandler handler) {
            this.loader = MIntegralInterstitialAdLoader.this;
            this.adInfo = info;
            this.handler = handler;
        }

        @Override
        public void onInterstitialLoadSuccess() {
            if (adInfo == null) {
                return;
            }

            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            LoggerEx.d(TAG, "onInterstitialAdLoaded() " + adInfo.mPlacementId + ", duration: " + duration);
            List<AdWrapper> adWrappers = new ArrayList<>();
            adWrapper = new MIntegralInterstitialWrapper(adInfo.mPlacementId, handler);
            adWrappers.add(new AdWrapper(adInfo, EXPIRED_DURATION, adWrapper, getAdKeyword(adInfo.mPlacementId)));
            loader.notifyAdLoaded(adInfo, adWrappers);
        }

        @Override
        public void onInterstitialLoadFail(String errorInfo) {

            // A null adInfo leaves the request without any notice, just as in the success path.
            if (adInfo == null) {
                return;
            }

            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            LoggerEx.d(TAG, "onInterstitialLoadFail() " + adInfo.mPlacementId + " error: " + errorInfo + ", duration: "
                    + duration);
            // The message is passed to parseMVError unchanged, even when it is empty.
            AdException adException = MIntegralHelper.parseMVError(errorInfo);
            loader.notifyAdError(adInfo, adException);
        }

        @Override
        public void onInterstitialShowSuccess() {
            // Reads adWrapper.placementId, so it relies on onInterstitialLoadSuccess having run
            // first.
            LoggerEx.d(TAG, "onInterstitialAdOpened: " + adWrapper.placementId);
            loader.notifyAdImpression(adWrapper);
        }

        @Override
        public void onInterstitialShowFail(String errorInfo) {
            LoggerEx.d(TAG, "onInterstitialAdLoadFailed: " + errorInfo);

            if (adInfo == null) {
                return;
            }

            // Show failures reuse the load-error path, with a duration measured from the same "st"
            // value.
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            AdException adException = MIntegralHelper.parseMVError(errorInfo);
            LoggerEx.d(TAG, "onError() " + adInfo.mPlacementId + " error: " + adException.getMessage() + ", duration: "
                    + duration);
            loader.notifyAdError(adInfo, adException);
        }

        @Override
        public void onInterstitialClosed() {
            LoggerEx.d(TAG, "onInterstitialAdClosed: " + adInfo);
            // The close is reported as extra event 2 with the wrapper and no payload.
            loader.notifyAdExtraEvent(2, adWrapper, null);
        }

        @Override
        public void onInterstitialAdClick() {
            LoggerEx.d(TAG, "onInterstitialAdClicked: ");
            loader.notifyAdClicked(adWrapper);
        }
    }

    /**
     * Static and one-shot: after the first show, isValid is false and later show calls only log a
     * warning.
     */
    public static class MIntegralInterstitialWrapper implements IInterstitialAdWrapper {

        private boolean shown = false;

        String placementId;
        MTGInterstitialHandler handler;

        public MIntegralInterstitialWrapper(String placementId, MTGInterstitialHandler handler) {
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
            // Set even when destroy has cleared handler, so a show after destroy still counts as
            // the one show.
            shown = true;
        }

        public void destroy() {
            if (handler != null) {
                // The listener is cleared before the handler is dropped, which detaches the
                // InterstitialListenerWrapper; shown is not changed.
                handler.setInterstitialListener(null);
                handler = null;
            }
        }

        @Override
        public boolean isValid() {
            return !shown;
        }

        public String getPrefix() {
            return PREFIX_MOBIVSTA_INTERSTITIAL;
        }
    }
}
