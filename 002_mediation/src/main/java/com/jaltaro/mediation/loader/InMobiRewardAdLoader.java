/*
 * Loads InMobi full-screen ads as rewarded ads through the SDK's InMobiInterstitial class and
 * hands each fill to the framework as one expiring AdWrapper around a wrapper that can be shown
 * once. isSupport filters by OS level, prefix start, feature switch and no-fill state. doStartLoad
 * rechecks no-fill, initializes the SDK helper and queues loadRewardAd as a UITask. A listener
 * made for each request turns SDK callbacks into framework notifications, including a separate
 * event when the reward is unlocked.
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
import com.ushareit.ads.base.IRewardAdWrapper;
import com.ushareit.ads.common.tasks.TaskHelper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.innerapi.SanAdInnerProxy;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InMobiRewardAdLoader extends InMobiBaseAdLoader {

    // 此handle的有效时长，单位毫秒
    public static final long EXPIRED_DURATION = 1000 * 60 * 60;

    /**
     * isSupport matches prefixes with startsWith, so both inmobirwd and inmobirwd_x qualify. The
     * feature switch and the wrapper prefix use this exact value.
     */
    public static final String PREFIX_INMOBI_REWARD = "inmobirwd";

    /**
     * Replaced by every loadRewardAd call; showing goes through the wrapper's own reference, not
     * this field.
     */
    private InMobiInterstitial rewardAd;

    /**
     * Only the source id is set here; doStartLoad reads the base class's mAdContext.
     */
    public InMobiRewardAdLoader(AdContext adContext) {
        super(adContext);
        this.sourceId = PREFIX_INMOBI_REWARD;
    }

    private void loadRewardAd(AdInfo info) {
        // The load-success, load-failure and display-failure callbacks read this start timestamp
        // to log elapsed time.
        info.putExtra("st", System.currentTimeMillis());
        // Uses the running top activity when one exists, otherwise the application context.
        Context context = SanAdInnerProxy.getRunningTopActivity();
        if (context == null) {
            context = ContextUtils.getAplContext();
        }

        // The placement id is parsed as a long, so a non-numeric id throws NumberFormatException
        // inside the queued task. Each request gets its own listener.
        rewardAd = new InMobiInterstitial(context,
                Long.parseLong(info.mPlacementId),
                new RewardAdListenerWrapper(info));
        rewardAd.load();
    }

    /**
     * The first failing check wins: OS level, prefix, feature switch, earlier no-fill, then the
     * base checks. Unlike the interstitial loader, the prefix only has to begin with inmobirwd.
     */
    @Override
    public int isSupport(AdInfo info) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return 9002;
        }
        if (info == null || TextUtils.isEmpty(info.mPrefix) || !info.mPrefix.startsWith(PREFIX_INMOBI_REWARD)) {
            return 9003;
        }
        if (FeaturesManager.isFeatureForbid(PREFIX_INMOBI_REWARD)) {
            return 9001;
        }
        if (hasNoFillError(info)) {
            return 1001;
        }
        return super.isSupport(info);
    }

    @Override
    protected void doStartLoad(AdInfo info) {
        LoggerEx.d("AD.Loader.InMobiRwd", "doStartLoad  id = " + info.mPlacementId);
        // Rechecked at load time. On a recorded no-fill, 1001 is reported and neither
        // initialization nor the SDK load takes place.
        if (hasNoFillError(info)) {
            notifyAdError(info, new AdException(1001));
            return;
        }

        InMobiHelper.initialize(mAdContext.getContext());
        // The SDK object is created and loaded inside a UITask; the callback's exception argument
        // is not used.
        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception e) {
                loadRewardAd(info);
            }
        });
    }

    /**
     * A listener for each request, using the same SDK listener type as the interstitial path, that
     * additionally forwards reward unlocks.
     */
    private class RewardAdListenerWrapper extends InterstitialAdEventListener {

        AdInfo adInfo;
        /**
         * Null until a fill arrives, so events that come earlier pass a null wrapper to the notify
         * methods.
         */
        InMobiRewardWrapper wrapper;

        public RewardAdListenerWrapper(AdInfo adInfo) {
            this.adInfo = adInfo;
        }

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
            super.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
            if (adInfo == null) {
                return;
            }
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            LoggerEx.d("AD.Loader.InMobiRwd", "onRewardAdLoaded() " + adInfo.mPlacementId + ", duration: " + duration);
            List<AdWrapper> list = new ArrayList<>();
            // The wrapper holds the SDK instance that filled this request, and the listener keeps
            // the wrapper for display, click, dismiss and unlock events.
            wrapper = new InMobiRewardWrapper(adInfo.mPlacementId);
            wrapper.rewardAd = inMobiInterstitial;
            // The list always holds exactly one ad, with the one-hour expiry and this placement's
            // keyword.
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
            LoggerEx.d("AD.Loader.InMobiRwd", "onRewardAdLoadFail() " + adInfo.mPlacementId + " error: " + requestStatus.getMessage() + ", duration: " + duration);
            // InMobiHelper turns the SDK status code into the AdException passed to notifyAdError.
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
            // Impressions are counted only from this overload; the one-argument onAdDisplayed only
            // delegates to super.
            super.onAdDisplayed(inMobiInterstitial, adMetaInfo);
            LoggerEx.d("AD.Loader.InMobiRwd", "onRewardAdDisplayed: " + adInfo);
            notifyAdImpression(wrapper);
        }

        @Override
        public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {
            super.onAdDisplayFailed(inMobiInterstitial);
            if (adInfo == null) {
                return;
            }
            LoggerEx.d("AD.Loader.InMobiRwd", "onRewardAdDisplayFailed: " + adInfo);
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            // No SDK status is available on display failure, so the fixed code 1 is reported after
            // two log lines.
            AdException error = new AdException(1);
            LoggerEx.d("AD.Loader.InMobiRwd", "onRewardAdError() " + adInfo.mPlacementId + " error: " + error.getMessage() + ", duration: " + duration);
            notifyAdError(adInfo, error);
        }

        @Override
        public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
            super.onAdDismissed(inMobiInterstitial);
            LoggerEx.d("AD.Loader.InMobiRwd", "onRewardAdClosed ad = " + adInfo);
            // Dismissal goes out as extra event type 3, unlike the interstitial loader's 2.
            notifyAdExtraEvent(3, wrapper, null);
        }

        @Override
        public void onAdClicked(@NonNull InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            LoggerEx.d("AD.Loader.InMobiRwd", "onRewardAdClicked: ");
            // Forwards the click with the stored wrapper and does not call super.
            notifyAdClicked(wrapper);
        }

        @Override
        public void onUserLeftApplication(@NonNull InMobiInterstitial inMobiInterstitial) {
            super.onUserLeftApplication(inMobiInterstitial);
        }

        @Override
        public void onRewardsUnlocked(@NonNull InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            super.onRewardsUnlocked(inMobiInterstitial, map);
            LoggerEx.d("AD.Loader.InMobiRwd", "onRewardAdUnlocked ad = " + adInfo);
            // The unlock is forwarded as extra event type 4 with the stored wrapper and a null
            // payload, so the SDK's reward map is not passed along.
            notifyAdExtraEvent(4, wrapper, null);
        }
    }

    /**
     * Wrapped in AdWrapper for the framework; getTrackingAd hands back the wrapper itself.
     */
    private class InMobiRewardWrapper implements IRewardAdWrapper {

        public String placementId;
        private boolean shown;
        private InMobiInterstitial rewardAd;

        InMobiRewardWrapper(String placementId) {
            this.placementId = placementId;
        }

        @Override
        public String getPrefix() {
            return PREFIX_INMOBI_REWARD;
        }

        @Override
        public Object getTrackingAd() {
            return this;
        }

        @Override
        public void show() {
            // After the first call, shown stays true, so repeat calls only log a warning. A null
            // rewardAd still marks the wrapper as shown.
            if (!isValid()) {
                LoggerEx.w("AD.Loader.InMobiRwd", "#show isCalled but it's not valid");
                return;
            }
            if (rewardAd != null) {
                rewardAd.show();
            }
            shown = true;
        }

        /**
         * An empty body, so destroy leaves the SDK instance untouched.
         */
        @Override
        public void destroy() {

        }

        /**
         * Validity depends only on whether show has run, not on elapsed time.
         */
        @Override
        public boolean isValid() {
            return !shown;
        }
    }
}
