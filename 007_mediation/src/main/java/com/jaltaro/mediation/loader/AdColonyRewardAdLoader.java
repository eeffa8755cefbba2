/*
 * Loads AdColony rewarded ads, which the SDK delivers as interstitials, for placements whose
 * prefix starts with "adcolonyrwd". The load path matches the interstitial loader: register the
 * zone, stamp a start time, request with a per-request listener, then wrap a fill in a one-shot
 * wrapper inside a one-hour AdWrapper. Showing installs a reward listener on AdColony just before
 * the interstitial plays. An earned reward becomes extra event 4 carrying its name and amount, and
 * a close becomes extra event 3.
 */
package com.jaltaro.mediation.loader;

import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.jaltaro.mediation.helper.AdColonyHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.IRewardAdWrapper;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdColonyRewardAdLoader extends AdColonyBaseAdLoader {

    public static final String PREFIX_ADCOLONY_REWARD = "adcolonyrwd";
    /**
     * One hour in milliseconds, used as the AdWrapper lifetime.
     */
    public static final long EXPIRED_DURATION = 3600000L;

    public AdColonyRewardAdLoader(AdContext adContext) {
        super(adContext);
        sourceId = PREFIX_ADCOLONY_REWARD;
    }

    /**
     * Returns 9003 when the info is null or its prefix is missing or foreign; otherwise the
     * unified base class decides.
     */
    @Override
    public int isSupport(AdInfo adInfo) {
        if (adInfo == null
                || TextUtils.isEmpty(adInfo.mPrefix)
                || !adInfo.mPrefix.startsWith(PREFIX_ADCOLONY_REWARD)) {
            return 9003;
        }
        return super.isSupport(adInfo);
    }

    @Override
    protected void doStartLoad(AdInfo adInfo) {
        AdColonyHelper.initialize(adInfo.mPlacementId);
        LoggerEx.d("AD.Loader.AdColonyRwd", "doStartLoad  id = " + adInfo.mPlacementId);
        adInfo.putExtra("st", System.currentTimeMillis());
        // Passes null as the third argument, so the request carries no AdColonyAdOptions.
        AdColony.requestInterstitial(adInfo.mPlacementId, new AdColonyInterstitialListenerWrapper(adInfo), null);
    }

    /**
     * Wraps one loaded rewarded interstitial and owns the reward listener used while it is shown.
     */
    public class AdColonyRewardWrapper implements IRewardAdWrapper {

        private AdColonyInterstitial interstitial;
        private boolean shown;

        AdColonyRewardWrapper(AdColonyInterstitial interstitial) {
            this.interstitial = interstitial;
        }

        @Override
        public Object getTrackingAd() {
            return this;
        }

        @Override
        public void show() {
            if (!isValid()) {
                LoggerEx.w("AD.Loader.AdColonyRwd", "#show isCalled but it's not valid");
                return;
            }

            // The listener is set on AdColony itself rather than on this interstitial, so each
            // show replaces whatever listener an earlier show installed, and rewards go to the
            // wrapper shown last.
            AdColony.setRewardListener(new AdColonyRewardListenerWrapper());
            interstitial.show();
            // Set only after show, so a second call fails isValid and just logs a warning.
            shown = true;
        }

        @Override
        public void destroy() {
            if (interstitial != null) {
                interstitial.destroy();
            }
        }

        @Override
        public boolean isValid() {
            // Invalid once shown, when no interstitial is held, or when the SDK reports it expired
            // at check time.
            return !shown && interstitial != null && !interstitial.isExpired();
        }

        @Override
        public String getPrefix() {
            return PREFIX_ADCOLONY_REWARD;
        }

        /**
         * Reports an earned reward as extra event 4 on the enclosing wrapper.
         */
        private class AdColonyRewardListenerWrapper implements AdColonyRewardListener {

            @Override
            public void onReward(AdColonyReward adColonyReward) {
                LoggerEx.d("AD.Loader.AdColonyRwd", "onReward adColonyReward = " + adColonyReward);
                LoggerEx.d("AD.Loader.AdColonyRwd", "onRewarded()");
                // A reward the user did not earn (e.g. the video closed early) is not reported.
                if (adColonyReward != null && !adColonyReward.success()) {
                    return;
                }

                // A null reward still gets through and is reported with an empty map; a successful
                // one, such as name "coins" and amount 10, yields reward_type "coins" and
                // reward_amount 10.
                Map<String, Object> params = new HashMap<>();
                if (adColonyReward != null) {
                    params.put("reward_type", adColonyReward.getRewardName());
                    params.put("reward_amount", adColonyReward.getRewardAmount());
                }

                notifyAdExtraEvent(4, AdColonyRewardWrapper.this, params);
            }
        }
    }

    /**
     * Bound to one AdInfo; wrapper is null until onRequestFilled, and open, click and close pass
     * that field to the notify calls.
     */
    public class AdColonyInterstitialListenerWrapper extends AdColonyInterstitialListener {
        private AdInfo info;
        private AdColonyRewardWrapper wrapper;

        public AdColonyInterstitialListenerWrapper(AdInfo adInfo) {
            super();
            info = adInfo;
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            // If "st" is missing the default 0 makes the duration the current epoch time in
            // milliseconds.
            long duration = System.currentTimeMillis() - info.getLongExtra("st", 0);
            LoggerEx.d("AD.Loader.AdColonyRwd", "RewardedAd onRequestSuccess   duration = " + duration);
            List<AdWrapper> adWrappers = new ArrayList<>();
            wrapper = new AdColonyRewardWrapper(ad);
            // The keyword is taken from the wrapper, unlike the interstitial loader, which uses
            // the raw interstitial.
            adWrappers.add(new AdWrapper(info, EXPIRED_DURATION, wrapper, getAdKeyword(wrapper)));
            notifyAdLoaded(info, adWrappers);
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            LoggerEx.d("AD.Loader.AdColonyRwd", "RewardedAd onRequestNotFilled   zone = " + zone);
            // The request is flagged as a no-fill before error code 1001 is reported.
            setHasNoFillError(info);

            AdException adException = new AdException(1001);
            long duration = System.currentTimeMillis() - info.getLongExtra("st", 0);
            LoggerEx.d("AD.Loader.AdColonyRwd", "onError() " + info.mPlacementId + " error: " + adException.getMessage() + ", duration: " + duration);
            notifyAdError(info, adException);
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            super.onOpened(ad);
            LoggerEx.d("AD.Loader.AdColonyRwd", "RewardedAd onOpened   ad = " + ad);
            // The impression is reported on the wrapper, so onRequestFilled must have run before
            // this callback.
            notifyAdImpression(wrapper);
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            super.onClicked(ad);
            LoggerEx.d("AD.Loader.AdColonyRwd", "RewardedAd onClicked   ad = " + ad);
            notifyAdClicked(wrapper);
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            super.onClosed(ad);
            LoggerEx.d("AD.Loader.AdColonyRwd", "RewardedAd onClosed   ad = " + ad);
            // Close is extra event 3, kept apart from the reward, which arrives separately as
            // event 4 through the reward listener.
            notifyAdExtraEvent(3, wrapper, null);
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            // Expiry only logs; isValid checks isExpired when show is attempted.
            super.onExpiring(ad);
            LoggerEx.d("AD.Loader.AdColonyRwd", "onExpiring  ad = " + ad);
        }

        @Override
        public void onIAPEvent(AdColonyInterstitial ad, String productId, int engagementType) {
            super.onIAPEvent(ad, productId, engagementType);
            LoggerEx.d("AD.Loader.AdColonyRwd", "onIAPEvent   ad = " + ad);
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial ad) {
            super.onLeftApplication(ad);
            LoggerEx.d("AD.Loader.AdColonyRwd", "onLeftApplication   ad = " + ad);
        }
    }
}
