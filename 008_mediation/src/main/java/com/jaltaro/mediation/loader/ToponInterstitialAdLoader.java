/*
 * Loads interstitial ads through the ATInterstitial SDK for ad slots whose prefix starts with
 * "toponitl", and reports the results through the base loader's notify methods. doStartLoad
 * records a start time on the AdInfo, builds an ATInterstitial and attaches a listener made for
 * that one request. When the SDK reports success, the listener wraps the same ATInterstitial in a
 * ToponInterstitialWrapper and passes it, inside an AdWrapper, to notifyAdLoaded. Later click,
 * show and close callbacks pass that same wrapper, and the wrapper allows one show per loaded ad.
 */
package com.jaltaro.mediation.loader;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.jaltaro.mediation.helper.ToponHelper;
import com.ushareit.ads.ContextUtils;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.IInterstitialAdWrapper;
import com.ushareit.ads.innerapi.SanAdInnerProxy;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;

public class ToponInterstitialAdLoader extends ToponBaseAdLoader {

    /**
     * 60 * 60 * 1000 milliseconds is 3,600,000, one hour; the constructor passes it with the
     * prefix to getExpiredDuration.
     */
    public static final long EXPIRED_DURATION = 60 * 60 * 1000;

    public static final String PREFIX_INTERSTITIAL = "toponitl";

    /**
     * Read once in the constructor and stored in every AdWrapper this loader creates.
     */
    private long expiredDuration;

    public ToponInterstitialAdLoader(AdContext adContext) {
        super(adContext);
        expiredDuration = getExpiredDuration(PREFIX_INTERSTITIAL, EXPIRED_DURATION);
        // sourceId is inherited and set to the same prefix that isSupport checks.
        sourceId = PREFIX_INTERSTITIAL;
    }

    @Override
    public int isSupport(AdInfo adInfo) {
        // A null adInfo gives a null prefix, so it takes the 9003 return instead of throwing.
        String prefix = adInfo != null ? adInfo.mPrefix : null;
        // Only the start is matched: "toponitl" and "toponitl_2" go on to the base check, while
        // "toponrwd" or an empty prefix returns 9003.
        if (TextUtils.isEmpty(prefix) || !prefix.startsWith(PREFIX_INTERSTITIAL)) {
            return 9003;
        }

        return super.isSupport(adInfo);
    }

    @Override
    protected void doStartLoad(AdInfo adInfo) {
        LoggerEx.d("AD.Loader.ToponItl", "doStartLoad  id = " + adInfo.mPlacementId);
        // ToponHelper.initialize runs on every load, before the SDK object is built.
        ToponHelper.initialize(ContextUtils.getAplContext());

        // The listener subtracts this "st" time to get the load duration, so it has to be stored
        // before load() starts the request.
        adInfo.putExtra("st", System.currentTimeMillis());

        // The foreground activity is preferred as SDK context; the application context is used
        // when no activity is running.
        Context context = SanAdInnerProxy.getRunningTopActivity();
        if (context == null) {
            context = ContextUtils.getAplContext();
        }
        ATInterstitial interstitial = new ATInterstitial(context, adInfo.mPlacementId);
        // The listener is attached before load() so that no result callback is missed; each load
        // gets its own listener tied to this AdInfo and interstitial.
        interstitial.setAdListener(new ToponInterstitialListenerWrapper(adInfo, interstitial));

        interstitial.load();
    }

    private class ToponInterstitialListenerWrapper implements ATInterstitialListener {
        private final AdInfo info;
        /**
         * Null until onInterstitialAdLoaded runs; the click, show and close callbacks forward
         * whatever value it holds.
         */
        private ToponInterstitialWrapper lastWrapper;
        private final ATInterstitial interstitial;

        ToponInterstitialListenerWrapper(AdInfo adInfo, ATInterstitial interstitial) {
            this.info = adInfo;
            this.interstitial = interstitial;
        }

        @Override
        public void onInterstitialAdLoaded() {
            // If "st" is 1,000 and the time is now 3,500, the duration is 2,500 ms, which
            // getAdKeyword turns into the AdWrapper's keyword. A missing "st" falls back to 0,
            // which makes the duration the whole current time.
            long loadDuration = System.currentTimeMillis() - info.getLongExtra("st", 0);
            LoggerEx.d("AD.Loader.ToponItl", "onRequestSuccess   duration = " + loadDuration);
            List<AdWrapper> loadedList = new ArrayList<>();
            lastWrapper = new ToponInterstitialWrapper(interstitial);
            // The list passed on holds exactly one AdWrapper, around the same SDK object that just
            // loaded.
            loadedList.add(new AdWrapper(info, expiredDuration, lastWrapper, getAdKeyword(loadDuration)));
            notifyAdLoaded(info, loadedList);
        }

        @Override
        public void onInterstitialAdLoadFail(AdError error) {
            // The no-fill flag is set before notifyAdError, so it is already recorded when the
            // error is reported.
            setHasNoFillError(info);
            // Every SDK load failure becomes code 1001, carrying the SDK's description text.
            AdException e = new AdException(1001, error.getDesc());
            long loadDuration = System.currentTimeMillis() - info.getLongExtra("st", 0);
            LoggerEx.d("AD.Loader.ToponItl", "AD.Loader.ToponItl" + info.mPlacementId + " error: " + error + ", duration: " + loadDuration);
            notifyAdError(info, e);
        }

        @Override
        public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
            LoggerEx.d("AD.Loader.ToponItl", "onClicked ad = " + atAdInfo);
            notifyAdClicked(lastWrapper);
        }

        @Override
        public void onInterstitialAdShow(ATAdInfo atAdInfo) {
            LoggerEx.d("AD.Loader.ToponItl", "onInterstitialAdShow = " + atAdInfo);
            notifyAdImpression(lastWrapper);
        }

        @Override
        public void onInterstitialAdClose(ATAdInfo atAdInfo) {
            LoggerEx.d("AD.Loader.ToponItl", "onClosed ad = " + atAdInfo);
            // Closing is reported as extra event type 2, since no dedicated notify method is used
            // for it.
            notifyAdExtraEvent(2, lastWrapper, null);
        }

        @Override
        public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {

        }

        @Override
        public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {

        }

        @Override
        public void onInterstitialAdVideoError(AdError adError) {

        }
    }

    /**
     * Object handed to callers and to the notify calls; getTrackingAd returns this wrapper itself.
     */
    public static class ToponInterstitialWrapper implements IInterstitialAdWrapper {
        private final ATInterstitial interstitial;

        /**
         * Set after show() so the same loaded ad cannot be shown a second time.
         */
        private boolean shown;

        ToponInterstitialWrapper(ATInterstitial interstitial) {
            this.interstitial = interstitial;
        }

        @Override
        public Object getTrackingAd() {
            return this;
        }

        @Override
        public void show() {
            // Returns without showing when the ad has already been shown or the SDK no longer
            // reports it ready.
            if (!isValid()) {
                LoggerEx.w("AD.Loader.ToponItl", "#show isCalled but it's not valid");
                return;
            }
            // Uses the foreground activity when there is one; otherwise it calls the SDK's show
            // with no arguments.
            Activity activity = SanAdInnerProxy.getRunningTopActivity();
            if (activity != null) {
                interstitial.show(activity);
            } else {
                interstitial.show();
            }
            shown = true;
        }

        @Override
        public void destroy() {

        }

        @Override
        public boolean isValid() {
            // True only while the ad is unshown, the SDK object is non-null and the SDK reports
            // the ad ready.
            return !shown && interstitial != null && interstitial.isAdReady();
        }

        @Override
        public String getPrefix() {
            return PREFIX_INTERSTITIAL;
        }
    }
}
