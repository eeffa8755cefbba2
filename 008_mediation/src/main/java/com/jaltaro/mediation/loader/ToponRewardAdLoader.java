/*
 * Loads rewarded video ads through the ATRewardVideoAd SDK for ad slots whose prefix starts with
 * "toponrwd", and reports results through the base loader's notify methods. doStartLoad records a
 * start time, builds the SDK object and gives it a listener made for that one request. On success
 * the listener wraps the SDK object in a ToponRewardWrapper inside an AdWrapper and calls
 * notifyAdLoaded. Later play-start, click, close and reward callbacks report on that same wrapper,
 * and the wrapper allows one show per loaded ad.
 */
package com.jaltaro.mediation.loader;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.jaltaro.mediation.helper.ToponHelper;
import com.ushareit.ads.ContextUtils;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.IRewardAdWrapper;
import com.ushareit.ads.innerapi.SanAdInnerProxy;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;

public class ToponRewardAdLoader extends ToponBaseAdLoader {

    /**
     * 60 * 60 * 1000 milliseconds is 3,600,000, one hour; the constructor passes it with the
     * prefix to getExpiredDuration.
     */
    public static final long EXPIRED_DURATION = 60 * 60 * 1000;

    public static final String PREFIX_REWARD = "toponrwd";

    /**
     * Read once at construction and given to every AdWrapper built in onRewardedVideoAdLoaded.
     */
    private long expiredDuration;

    public ToponRewardAdLoader(AdContext adContext) {
        super(adContext);
        expiredDuration = getExpiredDuration(PREFIX_REWARD, EXPIRED_DURATION);
        // The inherited sourceId is set to the same prefix that isSupport and getPrefix use.
        sourceId = PREFIX_REWARD;
    }

    @Override
    public int isSupport(AdInfo adInfo) {
        // A null adInfo yields a null prefix and therefore the 9003 return rather than a
        // NullPointerException.
        String prefix = adInfo != null ? adInfo.mPrefix : null;
        // "toponrwd" and "toponrwd_a" pass on to the base check; an empty prefix or "toponitl" is
        // rejected with 9003.
        if (TextUtils.isEmpty(prefix) || !prefix.startsWith(PREFIX_REWARD)) {
            return 9003;
        }

        return super.isSupport(adInfo);
    }

    @Override
    protected void doStartLoad(AdInfo adInfo) {
        LoggerEx.d("AD.Loader.ToponRwd", "doStartLoad  id = " + adInfo.mPlacementId);
        // The SDK helper is initialized on every load, before the ad object is created.
        ToponHelper.initialize(ContextUtils.getAplContext());

        // Stored before load() because the success and failure callbacks subtract this "st" time
        // to get the load duration.
        adInfo.putExtra("st", System.currentTimeMillis());
        // SDK context is the foreground activity when one exists, else the application context.
        Context context = SanAdInnerProxy.getRunningTopActivity();
        if (context == null) {
            context = ContextUtils.getAplContext();
        }

        ATRewardVideoAd rewardVideoAd = new ATRewardVideoAd(context, adInfo.mPlacementId);

        // Set before load() so no result callback is lost; each request has its own listener tied
        // to this AdInfo and SDK object.
        rewardVideoAd.setAdListener(new ToponRewardListenerWrapper(adInfo, rewardVideoAd));

        rewardVideoAd.load();
    }

    private class ToponRewardListenerWrapper implements ATRewardVideoListener {
        private final AdInfo info;
        private final ATRewardVideoAd rewardVideoAd;
        /**
         * Assigned only in onRewardedVideoAdLoaded; the play, click, close and reward callbacks
         * pass whatever it holds.
         */
        private ToponRewardWrapper lastWrapper;

        ToponRewardListenerWrapper(AdInfo adInfo, ATRewardVideoAd rewardVideoAd) {
            this.info = adInfo;
            this.rewardVideoAd = rewardVideoAd;
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            // For example, "st" of 10,000 and a current time of 14,200 give 4,200 ms, which
            // getAdKeyword turns into a keyword. Without "st" the default 0 makes the duration
            // equal the current time.
            long loadDuration = System.currentTimeMillis() - info.getLongExtra("st", 0);
            LoggerEx.d("AD.Loader.ToponRwd", "onRequestSuccess   duration = " + loadDuration);
            List<AdWrapper> loadedList = new ArrayList<>();
            lastWrapper = new ToponRewardWrapper(rewardVideoAd);
            // Exactly one AdWrapper goes into the list, wrapping the same SDK object that loaded.
            loadedList.add(new AdWrapper(info, expiredDuration, lastWrapper, getAdKeyword(loadDuration)));
            notifyAdLoaded(info, loadedList);
        }

        @Override
        public void onRewardedVideoAdFailed(AdError error) {
            // The no-fill flag is set before notifyAdError, so it is already recorded when the
            // error goes out.
            setHasNoFillError(info);
            // Every load failure is reported as code 1001 with the SDK's description text.
            AdException e = new AdException(1001, error.getDesc());
            long loadDuration = System.currentTimeMillis() - info.getLongExtra("st", 0);
            LoggerEx.d("AD.Loader.ToponRwd", "AD.Loader.ToponRwd" + info.mPlacementId + " error: " + error + ", duration: " + loadDuration);
            notifyAdError(info, e);
        }

        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
            LoggerEx.d("AD.Loader.ToponRwd", "onRewardedVideoAdShow = " + atAdInfo);
            // The impression is counted when playback starts, not when the ad is closed or
            // rewarded.
            notifyAdImpression(lastWrapper);
        }

        @Override
        public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
            // Play end is only logged; nothing is reported to the base loader.
            LoggerEx.d("AD.Loader.ToponRwd", "onRewardedVideoAdPlayEnd ad = " + atAdInfo);
        }

        @Override
        public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
            // A playback failure is only logged, and notifyAdError is not called for it.
            LoggerEx.d("AD.Loader.ToponRwd", "onRewardedVideoAdPlayFailed ad = " + atAdInfo);
        }

        @Override
        public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
            LoggerEx.d("AD.Loader.ToponRwd", "onClosed ad = " + atAdInfo);
            // Closing is reported as extra event type 3.
            notifyAdExtraEvent(3, lastWrapper, null);
        }

        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
            LoggerEx.d("AD.Loader.ToponRwd", "onClicked ad = " + atAdInfo);
            notifyAdClicked(lastWrapper);
        }

        @Override
        public void onReward(ATAdInfo atAdInfo) {
            LoggerEx.d("AD.Loader.ToponRwd", "onReward ad = " + atAdInfo);
            // A granted reward is reported as extra event type 4, apart from the close event.
            notifyAdExtraEvent(4, lastWrapper, null);
        }
    }

    /**
     * Object handed to callers and to the notify calls; getTrackingAd returns this wrapper itself.
     */
    public static class ToponRewardWrapper implements IRewardAdWrapper {
        private final ATRewardVideoAd rewardVideoAd;

        /**
         * Turns true after a show so the ad cannot be shown again; isValid then returns false.
         */
        private boolean shown;

        ToponRewardWrapper(ATRewardVideoAd rewardVideoAd) {
            this.rewardVideoAd = rewardVideoAd;
        }

        @Override
        public Object getTrackingAd() {
            return this;
        }

        @Override
        public void show() {
            // Does nothing when the ad was already shown or the SDK no longer reports it ready.
            if (!isValid()) {
                LoggerEx.w("AD.Loader.ToponRwd", "#show isCalled but it's not valid");
                return;
            }
            // Passes the foreground activity if present, and otherwise calls the SDK's show with
            // no arguments.
            Activity activity = SanAdInnerProxy.getRunningTopActivity();
            if (activity != null) {
                rewardVideoAd.show(activity);
            } else {
                rewardVideoAd.show();
            }

            shown = true;
        }

        @Override
        public void destroy() {

        }

        @Override
        public boolean isValid() {
            // Valid only while the ad is unshown, the SDK object exists and the SDK reports the ad
            // ready.
            return !shown && rewardVideoAd != null && rewardVideoAd.isAdReady();
        }

        @Override
        public String getPrefix() {
            return PREFIX_REWARD;
        }
    }
}
