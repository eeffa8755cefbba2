/*
 * Loads rewarded fullscreen video ads through the Inneractive SDK and reports each outcome to the
 * mediation base class's notify methods. doStartLoad stamps the start time under "st", initializes
 * the SDK through FyberHelper and sets GDPR consent, then loadFullscreenAd builds a spot with a
 * fullscreen unit controller and a video content controller and requests an ad. On success,
 * RequestListenerWrapper wraps that spot and controller in a FyberRewardWrapper inside an
 * AdWrapper with a one-hour expiry. On failure it destroys the spot and reports an error. The
 * event listeners forward impressions, clicks, video completion and dismissal, each keyed by the
 * spot.
 */
package com.jaltaro.mediation.loader;

import android.os.Build;
import android.text.TextUtils;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;
import com.jaltaro.mediation.helper.FyberHelper;
import com.ushareit.ads.GdprHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.IRewardAdWrapper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;

public class FyberRewardedVideoAdLoader extends FyberBaseLoader {
    public static final String PREFIX_FYBER_REWARDEDVIDEO = "fyberrwd";

    private static final String TAG = "AD.Loader.FyberRewardedVideo";

    // Validity period of a loaded ad: one hour
    private long expiryMillis = 3600000L;

    public FyberRewardedVideoAdLoader(AdContext context) {
        super(context);
        sourceId = PREFIX_FYBER_REWARDEDVIDEO;
    }

    /**
     * Forwards only video completion; progress and player errors are ignored.
     */
    class VideoContentListenerWrapper implements VideoContentListener {
        InneractiveAdSpot spot;

        public VideoContentListenerWrapper(InneractiveAdSpot spot) {
            this.spot = spot;
        }

        @Override
        public void onCompleted() {
            LoggerEx.d(TAG, "#onCompleted " + spot.getLocalUniqueId());
            // Passes the spot as the key, the same object FyberRewardWrapper.getTrackingAd
            // returns, so the event can be matched to the loaded ad.
            notifyAdExtraEvent(4, spot, null);
        }

        @Override
        public void onProgress(int i, int i1) {

        }

        @Override
        public void onPlayerError() {

        }
    }

    public class FyberRewardWrapper implements IRewardAdWrapper {
        private InneractiveAdSpot spot;
        InneractiveFullscreenUnitController controller;
        /**
         * Set after the first show so that isValid turns false and the ad cannot be shown twice.
         */
        private boolean shown = false;

        FyberRewardWrapper(InneractiveAdSpot spot, InneractiveFullscreenUnitController controller) {
            this.spot = spot;
            this.controller = controller;
        }

        @Override
        public Object getTrackingAd() {
            return spot;
        }

        @Override
        public void show() {
            // Skips showing once the ad was shown, when the spot is null, or when the SDK no
            // longer reports it ready.
            if (!isValid()) {
                LoggerEx.w(TAG, "#show isCalled but it's not valid");
                return;
            }
            controller.show(mAdContext.getContext());
            shown = true;
        }

        @Override
        public void destroy() {
            if (spot != null) {
                spot.destroy();
            }
        }

        @Override
        public boolean isValid() {
            // Example: spot ready and not yet shown gives true; after show() or after
            // onAdDismissed destroys the spot, it gives false.
            return !shown && spot != null && spot.isReady();
        }

        @Override
        public String getPrefix() {
            return PREFIX_FYBER_REWARDEDVIDEO;
        }
    }

    /**
     * A single instance is created per spot in loadFullscreenAd, but it reads the spot from each
     * callback argument instead of holding one.
     */
    class AdEventsListenerWrapper implements InneractiveFullscreenAdEventsListener {

        @Override
        public void onAdImpression(InneractiveAdSpot spot) {
            notifyAdImpression(spot);
            LoggerEx.d(TAG, "RewardedAd onAdOpened() " + spot.getLocalUniqueId());
        }

        @Override
        public void onAdClicked(InneractiveAdSpot spot) {
            notifyAdClicked(spot);
            LoggerEx.d(TAG, "RewardedAd onAdClicked() " + spot.getLocalUniqueId());
        }

        @Override
        public void onAdWillOpenExternalApp(InneractiveAdSpot spot) {
            LoggerEx.d(TAG, "RewardedAd onAdWillOpenExternalApp() " + spot.getLocalUniqueId());
        }

        @Override
        public void onAdEnteredErrorState(InneractiveAdSpot spot, InneractiveUnitController.AdDisplayError adDisplayError) {
            LoggerEx.d(TAG, "RewardedAd onAdEnteredErrorState() " + spot.getLocalUniqueId());
        }

        @Override
        public void onAdWillCloseInternalBrowser(InneractiveAdSpot spot) {
            LoggerEx.d(TAG, "RewardedAd onAdWillCloseInternalBrowser() " + spot.getLocalUniqueId());
        }

        @Override
        public void onAdDismissed(InneractiveAdSpot spot) {
            // Reports the close as extra event 3, then destroys the spot, which releases it after
            // the user dismisses the ad.
            notifyAdExtraEvent(3, spot, null);
            LoggerEx.d(TAG, "RewardedAd onAdDismissed() " + spot.getLocalUniqueId());
            if (spot != null) {
                spot.destroy();
            }
        }
    }

    /**
     * Holds the spot and controller created for one request, so the success callback can hand both
     * to a FyberRewardWrapper.
     */
    public class RequestListenerWrapper implements InneractiveAdSpot.RequestListener {
        AdInfo info;
        InneractiveFullscreenUnitController controller;
        InneractiveAdSpot spot;

        public RequestListenerWrapper(AdInfo info, InneractiveAdSpot spot, InneractiveFullscreenUnitController controller) {
            this.info = info;
            this.spot = spot;
            this.controller = controller;
        }

        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot) {
            // "st" is written by doStartLoad; a missing value falls back to 0. Example: st=1000
            // and now=1850 log a duration of 850 ms.
            long requestTime = info.getLongExtra("st", 0);
            long duration = System.currentTimeMillis() - requestTime;

            LoggerEx.d(TAG, "RewardedAd onAdLoaded() " + info.mPlacementId + ", duration: " + duration + ", UniqueId:" + spot.getLocalUniqueId());
            List<AdWrapper> adWrappers = new ArrayList<>();
            // Wraps the spot stored at construction with its own controller, and passes
            // expiryMillis so the loaded ad expires after one hour.
            adWrappers.add(new AdWrapper(info, expiryMillis, new FyberRewardWrapper(this.spot, controller), getAdKeyword(this.spot)));
            notifyAdLoaded(info, adWrappers);
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
            // The SDK error code is turned into the message text; the AdException code itself is
            // 0.
            AdException e = new AdException(0, "" + inneractiveErrorCode);
            long requestTime = info.getLongExtra("st", 0);
            long duration = System.currentTimeMillis() - requestTime;

            LoggerEx.d(TAG, "RewardedAd onError() " + info.mPlacementId
                    + " error: " + e.getMessage() + ", duration: " + duration);
            // No wrapper will own this request's spot, so it is released here with its controllers.
            spot.destroy();

            notifyAdError(info, e);
        }
    }

    private void loadFullscreenAd(AdInfo info) {
        InneractiveAdSpot spot = InneractiveAdSpotManager.get().createSpot();
        InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
        // Each request gets a new spot and controller, so concurrent loads do not share SDK state.
        spot.addUnitController(controller);

        InneractiveAdRequest request = new InneractiveAdRequest(info.mPlacementId);
        configureSpotRequest(spot, request);


        // All listeners and the video content controller are attached before requestAd, so no load
        // or playback callback can arrive unhandled.
        spot.setRequestListener(new RequestListenerWrapper(info, spot, controller));
        controller.setEventsListener(new AdEventsListenerWrapper());

        InneractiveFullscreenVideoContentController videoContentController = new InneractiveFullscreenVideoContentController();
        videoContentController.setEventsListener(new VideoContentListenerWrapper(spot));
        // Keeps the video overlay inside the player area rather than outside it.
        videoContentController.setOverlayOutside(false);

        controller.addContentController(videoContentController);
        spot.requestAd(request);
    }

    @Override
    public int isSupport(AdInfo info) {
        // Checks run in order, and the first failing one decides the code: a missing or
        // non-matching prefix gives 9003, an Android version below Honeycomb gives 9002, a
        // forbidden feature gives 9001, and a recorded no-fill gives 1001. Only when all pass does
        // the base class decide. For example, the prefix "fyberrwd_x" passes the first check.
        if (info == null || TextUtils.isEmpty(info.mPrefix) || !info.mPrefix.startsWith(PREFIX_FYBER_REWARDEDVIDEO)) {
            return 9003;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return 9002;
        }

        if (FeaturesManager.isFeatureForbid(PREFIX_FYBER_REWARDEDVIDEO)) {
            return 9001;
        }

        if (hasNoFillError(info)) {
            return 1001;
        }

        return super.isSupport(info);
    }

    @Override
    protected void doStartLoad(AdInfo info) {
        // Repeats the no-fill check from isSupport and reports it as a load error with code 1001,
        // without contacting the SDK.
        if (hasNoFillError(info)) {
            notifyAdError(info, new AdException(1001));
            return;
        }

        LoggerEx.d(TAG, "doStartLoad() " + info.mPlacementId);
        // Stamped before SDK initialization, so the logged durations include initialization time.
        info.putExtra("st", System.currentTimeMillis());

        FyberHelper.initialize(mAdContext.getContext());
        // Consent is read again on every load, so a change in the user's agreement applies from
        // the next request.
        InneractiveAdManager.setGdprConsent(GdprHelper.getInstance().getEuAgree());
        loadFullscreenAd(info);
    }

    // Hook for subclasses to adjust the spot or request before it is sent
    protected void configureSpotRequest(InneractiveAdSpot spot, InneractiveAdRequest request) {

    }
}
