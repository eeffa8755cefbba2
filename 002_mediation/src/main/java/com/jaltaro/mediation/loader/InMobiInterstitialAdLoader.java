/*
 * Loads InMobi interstitial ads for the mediation layer and hands each fill to the framework as a
 * single expiring AdWrapper. isSupport screens a request by OS level, exact prefix, feature switch
 * and earlier no-fill state. doStartLoad repeats the no-fill check, initializes the SDK helper and
 * queues loadInterstitial as a UITask. The SDK reports back through a listener made for each
 * request, which builds the show wrapper on success and passes load errors, display failures,
 * impressions, clicks and dismissal to the base loader's notify methods. A wrapper can be shown at
 * most once, after which isValid turns false.
 */
package com.jaltaro.mediation.loader;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.jaltaro.mediation.helper.InMobiHelper;
import com.ushareit.ads.ContextUtils;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.IInterstitialAdWrapper;
import com.ushareit.ads.common.tasks.TaskHelper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.innerapi.SanAdInnerProxy;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InMobiInterstitialAdLoader extends InMobiBaseAdLoader {

    // 此handle的有效时长，单位毫秒
    public static final long EXPIRED_DURATION = 1000 * 60 * 60;

    /**
     * Compared exactly against AdInfo.mPrefix in isSupport, and also used as the source id, the
     * unified network id and the wrapper prefix.
     */
    public static final String PREFIX_INMOBI_INTERSTITIAL = "inmobiitl";

    protected AdContext adContext;
    /**
     * Each load replaces this field. A wrapper's show() uses the instance that loaded it.
     */
    private InMobiInterstitial interstitialAd;

    /**
     * Registers under the interstitial prefix and caps each load at one ad, which matches the
     * single-item list built in onAdLoadSucceeded.
     */
    public InMobiInterstitialAdLoader(AdContext adContext) {
        super(adContext);
        this.adContext = adContext;
        this.sourceId = PREFIX_INMOBI_INTERSTITIAL;
        this.ID_NETWORK_UNIFIED = PREFIX_INMOBI_INTERSTITIAL;
        this.mMaxAdCount = 1;
    }

    private void loadInterstitial(AdInfo info) {
        // The listener subtracts this start time from the callback time to log load duration:
        // stored 1000 and a callback at 1850 logs 850.
        info.putExtra("st", System.currentTimeMillis());
        // Prefers the running top activity as the SDK context and falls back to the application
        // context when there is none.
        Context context = SanAdInnerProxy.getRunningTopActivity();
        if (context == null) {
            context = ContextUtils.getAplContext();
        }
        // mPlacementId must parse as a decimal long, or Long.parseLong throws
        // NumberFormatException before the SDK is reached. A fresh listener bound to this AdInfo
        // is created for every request.
        interstitialAd = new InMobiInterstitial(context,
                Long.parseLong(info.mPlacementId),
                new InterstitialAdListenerWrapper(info));
        interstitialAd.load();
    }

    /**
     * Checks run in a fixed order and the first one that fails decides the code: OS level, then
     * prefix, then feature switch, then earlier no-fill, and only then the base class checks. A
     * null info or a prefix such as inmobiitl2 fails the exact equals test.
     */
    @Override
    public int isSupport(AdInfo info) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return 9002;
        }
        if (info == null || TextUtils.isEmpty(info.mPrefix) || !info.mPrefix.equals(PREFIX_INMOBI_INTERSTITIAL)) {
            return 9003;
        }
        if (FeaturesManager.isFeatureForbid(PREFIX_INMOBI_INTERSTITIAL)) {
            return 9001;
        }
        if (hasNoFillError(info)) {
            return 1001;
        }
        return super.isSupport(info);
    }

    @Override
    protected void doStartLoad(AdInfo info) {
        LoggerEx.d("AD.Loader.InMobiItl", "doStartLoad:" + info.mPlacementId);
        // Rechecked at load time. When it is set, 1001 goes through notifyAdError and neither the
        // SDK helper nor the load task runs.
        if (hasNoFillError(info)) {
            notifyAdError(info, new AdException(1001));
            return;
        }
        InMobiHelper.initialize(adContext.getContext());
        // Building and loading the SDK object is deferred to a UITask; the callback's exception
        // argument is ignored.
        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception e) {
                loadInterstitial(info);
            }
        });
    }

    /**
     * One instance per request. It keeps that request's AdInfo and, after a fill, the wrapper
     * whose events it reports.
     */
    private class InterstitialAdListenerWrapper extends InterstitialAdEventListener {

        AdInfo adInfo;
        /**
         * Stays null until onAdLoadSucceeded runs, so impression, click and dismissal
         * notifications pass null if they arrive before a fill.
         */
        InMobiInterstitialWrapper wrapper;

        public InterstitialAdListenerWrapper(AdInfo adInfo) {
            this.adInfo = adInfo;
        }

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
            super.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
            if (adInfo == null) {
                return;
            }
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            LoggerEx.d("AD.Loader.InMobiItl", "onInterstitialAdLoaded() " + adInfo.mPlacementId + ", duration: " + duration);
            List<AdWrapper> list = new ArrayList<>();
            // Ties the callback's SDK instance to a new wrapper and keeps that wrapper on the
            // listener, so later display, click and dismiss events refer to it.
            wrapper = new InMobiInterstitialWrapper(adInfo.mPlacementId);
            wrapper.interstitialAd = inMobiInterstitial;
            // Builds a single-item list with the one-hour expiry and the keyword looked up for
            // this placement.
            list.add(new AdWrapper(adInfo, EXPIRED_DURATION, wrapper, getAdKeyword(adInfo.mPlacementId)));
            notifyAdLoaded(adInfo, list);
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus requestStatus) {
            super.onAdLoadFailed(inMobiInterstitial, requestStatus);
            if (adInfo == null) {
                return;
            }
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            LoggerEx.d("AD.Loader.InMobiItl", "onInterstitialLoadFail() " + adInfo.mPlacementId + " error: " + requestStatus.getMessage() + ", duration: " + duration);
            // InMobiHelper maps the SDK status code to the framework's AdException before it is
            // reported.
            AdException exception = InMobiHelper.parseIMError(requestStatus.getStatusCode());
            notifyAdError(adInfo, exception);
        }

        @Override
        public void onAdWillDisplay(@NonNull InMobiInterstitial inMobiInterstitial) {
            super.onAdWillDisplay(inMobiInterstitial);
        }

        @Override
        public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial) {
            super.onAdDisplayed(inMobiInterstitial);
        }

        @Override
        public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
            super.onAdDisplayed(inMobiInterstitial, adMetaInfo);
            // Only this AdMetaInfo overload reports an impression; the one-argument onAdDisplayed
            // just calls super.
            LoggerEx.d("AD.Loader.InMobiItl", "onInterstitialAdDisplayed: " + adInfo);
            notifyAdImpression(wrapper);
        }

        @Override
        public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {
            super.onAdDisplayFailed(inMobiInterstitial);
            if (adInfo == null) {
                return;
            }
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            // A display failure carries no SDK status here, so the fixed code 1 goes out through
            // the same error path used for load failures.
            AdException error = new AdException(1);
            LoggerEx.d("AD.Loader.InMobiItl", "onError() " + adInfo.mPlacementId + " error: " + error.getMessage() + ", duration: " + duration);
            notifyAdError(adInfo, error);
        }

        @Override
        public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
            super.onAdDismissed(inMobiInterstitial);
            LoggerEx.d("AD.Loader.InMobiItl", "onClosed ad = " + adInfo);
            // Dismissal is sent as extra event type 2 with no payload; the reward loader uses 3
            // for its own dismissal.
            notifyAdExtraEvent(2, wrapper, null);
        }

        @Override
        public void onAdClicked(@NonNull InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            LoggerEx.d("AD.Loader.InMobiItl", "onInterstitialAdClicked: ");
            // No super call here; the click is forwarded with the stored wrapper.
            notifyAdClicked(wrapper);
        }

        @Override
        public void onUserLeftApplication(@NonNull InMobiInterstitial inMobiInterstitial) {
            super.onUserLeftApplication(inMobiInterstitial);
        }

        @Override
        public void onRewardsUnlocked(@NonNull InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            super.onRewardsUnlocked(inMobiInterstitial, map);
        }
    }

    /**
     * Travels to the framework inside AdWrapper, and getTrackingAd returns the wrapper itself.
     */
    private class InMobiInterstitialWrapper implements IInterstitialAdWrapper {

        public String placementId;
        private boolean shown;
        private InMobiInterstitial interstitialAd;

        InMobiInterstitialWrapper(String placementId) {
            this.placementId = placementId;
        }

        @Override
        public String getPrefix() {
            return PREFIX_INMOBI_INTERSTITIAL;
        }

        @Override
        public Object getTrackingAd() {
            return this;
        }

        @Override
        public void show() {
            // Once shown is true, later calls log a warning and return. shown is set even when
            // interstitialAd is null, so such a wrapper also becomes invalid after one call.
            if (!isValid()) {
                LoggerEx.w("AD.Loader.InMobiItl", "#show isCalled but it's not valid");
                return;
            }
            if (interstitialAd != null) {
                interstitialAd.show();
            }
            shown = true;
        }

        /**
         * Left empty, so destroying the wrapper does nothing to the SDK instance.
         */
        @Override
        public void destroy() {

        }

        /**
         * Ignores elapsed time and tracks only whether show has already run.
         */
        @Override
        public boolean isValid() {
            return !shown;
        }
    }
}
