/*
 * Loads and shows one interstitial ad through the AdTiming SDK for entries whose prefix is exactly
 * the interstitial prefix. doStartLoad stamps the start time and waits for the shared
 * AdTimingHelper initialization. On success it installs a listener bound to the entry, and the
 * result then arrives as an availability change. Available creates a one-shot show wrapper, packed
 * into a single one-hour AdWrapper for notifyAdLoaded; unavailable fails the load with code 1. The
 * adListener field links the two sides: show() points the latest listener at the wrapper being
 * shown, so the impression, click and close callbacks report that wrapper.
 */
package com.jaltaro.mediation.loader;

import android.os.Build;
import android.text.TextUtils;

import com.adtiming.mediationsdk.interstitial.AdTimingInterstitialAd;
import com.adtiming.mediationsdk.interstitial.InterstitialAdListener;
import com.adtiming.mediationsdk.utils.error.AdTimingError;
import com.adtiming.mediationsdk.utils.model.Scene;
import com.jaltaro.mediation.helper.AdTimingHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.IInterstitialAdWrapper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;

public class AdTimingInterstitialAdLoader extends AdTimingBaseAdLoader {
    public static final String PREFIX_ADTIMING_INTERSTITIAL = "adtimingitl";
    // 广告1小时过期
    public static final long EXPIRED_DURATION = 60 * 60 * 1000;
    protected AdContext adContext;
    /** The listener last given to the SDK, which holds one at a time. */
    private InterstitialAdListenerWrapper adListener;

    /**
     * Uses the interstitial prefix as source id and unified network id, and limits each load to
     * one ad.
     */
    public AdTimingInterstitialAdLoader(AdContext adContext) {
        super(adContext);
        this.adContext = adContext;
        sourceId = PREFIX_ADTIMING_INTERSTITIAL;
        ID_NETWORK_UNIFIED = PREFIX_ADTIMING_INTERSTITIAL;
        mMaxAdCount = 1;
    }

    /**
     * Replaces both the adListener field and the SDK's listener with one bound to this entry, so
     * wrappers from earlier loads reach this newest listener through the field when shown.
     */
    private void registerAdListener(AdInfo ai) {
        // 注册相应广告 placement id 的加载回调
        adListener = new InterstitialAdListenerWrapper(ai);
        AdTimingInterstitialAd.setAdListener(adListener);
    }

    /**
     * Runs the same order as the other AdTiming loaders: API level, exact prefix match, feature
     * switch, earlier no-fill, then the base class. The first failing check returns its code.
     */
    @Override
    public int isSupport(AdInfo adInfo) {
        // AdTiming requires API level 16 or higher
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return 9002;
        }

        if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix) || !adInfo.mPrefix.equals(PREFIX_ADTIMING_INTERSTITIAL)) {
            return 9003;
        }

        if (FeaturesManager.isFeatureForbid(PREFIX_ADTIMING_INTERSTITIAL)) {
            return 9001;
        }
        if (hasNoFillError(adInfo)) {
            return 1001;
        }
        return super.isSupport(adInfo);
    }

    @Override
    protected void doStartLoad(final AdInfo adInfo) {
        LoggerEx.d("AD.Loader.AdTimingItl", "doStartLoad:" + adInfo.mPlacementId);
        if (hasNoFillError(adInfo)) {
            notifyAdError(adInfo, new AdException(1001));
            return;
        }
        // The availability and show-failure callbacks read this start time to log a duration; an
        // entry without it gives 0 as the start.
        adInfo.putExtra("st", System.currentTimeMillis());

        // 初始化sdk
        AdTimingHelper.initialize(adContext.getContext(), new AdTimingHelper.AdTimingInitializationListener() {
            // The listener is registered only here, so a failed initialization never installs one
            // and ends the load with code 9011.
            @Override
            public void onInitSucceed() {
                LoggerEx.d("AD.Loader.AdTimingItl", "AdTiming init succeed");
                // 注册请求广告回调
                registerAdListener(adInfo);
            }

            @Override
            public void onInitFailed() {
                LoggerEx.d("AD.Loader.AdTimingItl", "AdTiming init fail");
                notifyAdError(adInfo, new AdException(9011));
            }
        });
    }

    /**
     * A one-shot handle for a loaded interstitial that stays valid until its first show call,
     * whether or not the SDK actually displayed anything.
     */
    private class AdTimingInterstitialWrapper implements IInterstitialAdWrapper {
        public String placementId;
        private boolean shown;

        AdTimingInterstitialWrapper(String placementId) {
            this.placementId = placementId;
        }

        @Override
        public Object getTrackingAd() {
            // The wrapper itself is the tracked object, the same instance the listener passes to
            // the impression, click and close notifications after a show.
            return this;
        }

        @Override
        public void show() {
            if (!isValid()) {
                LoggerEx.w("AD.Loader.AdTimingItl", "#show isCalled but it's not valid");
                return;
            }
            // When the SDK is not ready, nothing is displayed and no listener is redirected, yet
            // shown is still set below, so the wrapper cannot be retried.
            if (AdTimingInterstitialAd.isReady()) {
                // The SDK reports the show to its one listener, that of the latest load.
                adListener.wrapper = this;
                AdTimingInterstitialAd.showAd(placementId);
            }
            shown = true;
        }

        @Override
        public void destroy() {
        }

        @Override
        public boolean isValid() {
            return !shown;
        }

        @Override
        public String getPrefix() {
            return PREFIX_ADTIMING_INTERSTITIAL;
        }
    }

    /**
     * Receives the SDK's interstitial events after registration and reports them against the entry
     * it was built with and its current wrapper.
     */
    private class InterstitialAdListenerWrapper implements InterstitialAdListener {
        AdInfo adInfo;
        AdTimingInterstitialWrapper wrapper;

        public InterstitialAdListenerWrapper(AdInfo adInfo) {
            this.adInfo = adInfo;
        }

        @Override
        public void onInterstitialAdAvailabilityChanged(boolean available) {
            LoggerEx.d("AD.Loader.AdTimingItl", "onRewardedVideoAvailabilityChanged() placement= %s, available= %s",
                    this.adInfo.mPlacementId, available);
            if (adInfo == null) {
                return;
            }
            long d = System.currentTimeMillis()
                    - adInfo.getLongExtra("st", 0L);
            // Each availability change is one load outcome: true yields one new wrapper and a
            // single-element list, and false yields an error with a fixed message.
            if (available) {
                LoggerEx.d("AD.Loader.AdTimingItl", "onInterstitialAdLoaded() " + adInfo.mPlacementId + ", duration: " + d);
                List<AdWrapper> adList = new ArrayList<>();
                // wrapper is replaced on every availability change. A show points it at the shown
                // ad, which the show, click and close callbacks then report.
                wrapper = new AdTimingInterstitialWrapper(adInfo.mPlacementId);
                // EXPIRED_DURATION of 60 * 60 * 1000 gives the ad a lifetime of 3,600,000 ms.
                adList.add(new AdWrapper(adInfo, EXPIRED_DURATION, wrapper,
                        getAdKeyword(adInfo.mPlacementId)));
                notifyAdLoaded(adInfo, adList);
            } else {
                LoggerEx.d("AD.Loader.AdTimingItl", "onInterstitialLoadFail() for no videos are available "
                        + ",placementId=" + adInfo.mPlacementId + ", duration: " + d);
                AdException adException = new AdException(
                        1,
                        "no videos are available");
                notifyAdError(adInfo, adException);
            }
        }

        @Override
        public void onInterstitialAdShowed(Scene scene) {
            LoggerEx.d("AD.Loader.AdTimingItl", "onInterstitialAdDisplayed: scene= %s ,ad =s,", scene, adInfo);
            // Reports the wrapper that show() assigned, or, if none has, the one made by the
            // latest availability change.
            notifyAdImpression(wrapper);
        }

        @Override
        public void onInterstitialAdShowFailed(Scene scene, AdTimingError error) {
            LoggerEx.d("AD.Loader.AdTimingItl", "onInterstitialAdShowFailed: " + wrapper.placementId);
            if (adInfo == null) {
                return;
            }
            long d = System.currentTimeMillis()
                    - adInfo.getLongExtra("st", 0L);
            // The SDK error code is mapped through AdTimingHelper, and the failure is reported
            // against this listener's entry rather than the wrapper.
            AdException adException = AdTimingHelper.parseATError(error.getErrorCode());
            LoggerEx.d("AD.Loader.AdTimingItl", "onError() " + adInfo.mPlacementId + " error: " + adException.getMessage() + ", duration: " + d);
            notifyAdError(adInfo, adException);
        }

        @Override
        public void onInterstitialAdClosed(Scene scene) {
            LoggerEx.d("AD.Loader.AdTimingItl", "onInterstitialAdClosed scene= %s ,ad =s,", scene, adInfo);
            // A close is reported as extra event 2 on the current wrapper, whereas the reward
            // loader uses 3 for its close.
            notifyAdExtraEvent(2, wrapper, null);
        }

        @Override
        public void onInterstitialAdClicked(Scene scene) {
            LoggerEx.d("AD.Loader.AdTimingItl", "onInterstitialAdClicked: scene= %s ,ad =s,", scene, adInfo);
            // Clicks go to the same wrapper as the impression, so both count against the ad that
            // was shown.
            notifyAdClicked(wrapper);
        }
    }
}
