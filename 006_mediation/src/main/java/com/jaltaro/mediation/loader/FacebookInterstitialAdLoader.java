/*
 * Loads Audience Network interstitial ads with the same thread handoff as the native loader.
 * doStartLoad posts the AdInfo to a private HandlerThread. The handler creates a new
 * InterstitialAd for each request and a listener that holds both the AdInfo and that ad instance.
 * A successful load is wrapped in a single-use FbInterstitialWrapper that the framework later
 * shows and destroys. release quits the thread.
 */
package com.jaltaro.mediation.loader;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.jaltaro.mediation.helper.FacebookHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.IInterstitialAdWrapper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.innerapi.SanAdInnerProxy;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;

public class FacebookInterstitialAdLoader extends FbBaseAdLoader {
    public static final String PREFIX_FACEBOOK_INTERSTITIAL = "fbitl";
    /**
     * One hour in milliseconds: 1000 * 60 * 60 = 3,600,000. The shown code never reassigns
     * expiredDuration, so every wrapper gets this value.
     */
    public static final long EXPIRED_DURATION = 1000 * 60 * 60;
    public static final int AD_PRIORITY_FACEBOOK_INTERSTITIAL = 11;

    private HandlerThread handlerThread;
    private FacebookInterstitialLoadHandler loadHandler;
    private long expiredDuration = EXPIRED_DURATION;
    /**
     * Kept here because the load handler builds each InterstitialAd from this context.
     */
    protected AdContext adContext;

    public FacebookInterstitialAdLoader(AdContext adContext) {
        super(adContext);
        this.adContext = adContext;
        // Unlike the native loader, no backload caps or backload config are set up here.
        sourceId = PREFIX_FACEBOOK_INTERSTITIAL;
        startHandlerThread();
    }

    @Override
    public int isSupport(AdInfo adInfo) {
        // Only the "fbitl" prefix is accepted. The feature check uses that prefix, while the
        // install-channel check uses "fb".
        if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix) || !adInfo.mPrefix.equals(PREFIX_FACEBOOK_INTERSTITIAL)) {
            return 9003;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return 9002;
        }
        if (FeaturesManager.isFeatureForbid(adInfo.mPrefix)) {
            return 9001;
        }
        if (hasNoFillError(adInfo)) {
            return 1001;
        }
        if (!isInstallChannelLegal("fb")) {
            return 9019;
        }
        return super.isSupport(adInfo);
    }

    @Override
    protected void doStartLoad(AdInfo adInfo) {
        LoggerEx.d("AD.Loader.FbItl", "doStartLoad:" + adInfo.mPlacementId);
        // Re-checked so that a no-fill recorded by onError after isSupport still fails fast with
        // 1001.
        if (hasNoFillError(adInfo)) {
            notifyAdError(adInfo, new AdException(1001));
            return;
        }

        Message msg = Message.obtain();
        msg.obj = adInfo;
        // After release loadHandler is null, and the request is dropped without a notification.
        if (loadHandler != null) {
            loadHandler.sendMessage(msg);
        }
    }

    @Override
    public void release() {
        super.release();
        stopHandlerThread();
    }

    private void stopHandlerThread() {
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
            loadHandler = null;
        }
    }

    private void startHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("AD.Loader.FbItl");
            handlerThread.start();
            loadHandler = new FacebookInterstitialLoadHandler(handlerThread.getLooper());
        }
    }

    private class FacebookInterstitialLoadHandler extends Handler {
        FacebookInterstitialLoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                if (msg.obj == null) {
                    return;
                }

                try {
                    // Runs before the cast and the "st" stamp, so an initialization failure is
                    // reported through the catch block for msg.obj.
                    FacebookHelper.initialize(SanAdInnerProxy.getApplication());
                    AdInfo adInfo = (AdInfo) msg.obj;
                    adInfo.putExtra("st", System.currentTimeMillis());
                    LoggerEx.d("AD.Loader.FbItl", "doStartLoad() " + adInfo.mPlacementId);

                    // A new ad per request. The listener keeps this instance and reports on it
                    // rather than on the Ad argument of each callback.
                    InterstitialAd interstitialAd = new InterstitialAd(adContext.getContext(), adInfo.mPlacementId);

                    interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListenerWarper(adInfo, interstitialAd)).build());

                    LoggerEx.d("AD.Loader.FbItl", "doStartLoad ...");
                } catch (Throwable e) {
                    LoggerEx.d("AD.Loader.FbItl", "doStartLoad() error" + e.getMessage());
                    // Any throwable is reported for the queued AdInfo as code 1 with the
                    // exception's message.
                    notifyAdError((AdInfo) msg.obj, new AdException(1, e.getMessage()));
                }
            }
        }
    }

    private class InterstitialAdListenerWarper implements InterstitialAdListener {
        AdInfo adInfo;
        InterstitialAd interstitialAd;

        public InterstitialAdListenerWarper(AdInfo adInfo, InterstitialAd interstitialAd) {
            this.adInfo = adInfo;
            this.interstitialAd = interstitialAd;
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // The impression is counted when the ad is displayed; onLoggingImpression only logs.
            notifyAdImpression(interstitialAd);
            LoggerEx.d("AD.Loader.FbItl", "onInterstitialDisplayed()");
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            LoggerEx.d("AD.Loader.FbItl", "onInterstitialDismissed()");
            // Dismissal reaches the framework only through notifyAdExtraEvent, tagged 2 and with
            // no payload.
            notifyAdExtraEvent(2, interstitialAd,null );
        }

        @Override
        public void onError(Ad ad, AdError e) {
            LoggerEx.d("AD.Loader.FbItl", "Interstitial ad failed to load: " + (e == null ? null : e.getErrorMessage()));
            // A null AdError is treated as SDK code 1 and ends as framework code 1. A no-fill also
            // marks the AdInfo, so isSupport later returns 1001.
            int sdkErrorCode = e == null ? 1 : e.getErrorCode();
            // Known SDK codes pass through; any other code becomes 1
            int errorCode = 1;
            if (sdkErrorCode == AdError.NETWORK_ERROR_CODE) {
                errorCode = 1000;
            } else if (sdkErrorCode == AdError.NO_FILL_ERROR_CODE) {
                setHasNoFillError(adInfo);
                errorCode = 1001;
            } else if (sdkErrorCode == AdError.INTERNAL_ERROR_CODE) {
                errorCode = 2001;
            }  else if (sdkErrorCode == AdError.SERVER_ERROR_CODE) {
                errorCode = 2000;
            } else if (sdkErrorCode == AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE) {
                errorCode = 1002;
            }
            AdException exception = e == null ? new AdException(errorCode) : new AdException(errorCode, e.getErrorMessage());

            // Measured from the "st" stamp set in handleMessage. If that stamp is missing, the
            // default of 0 inflates the cost.
            long cost = System.currentTimeMillis() - adInfo.getLongExtra("st", 0L);
            LoggerEx.d("AD.Loader.FbItl", "onError() " + adInfo.mPlacementId + " error: " + exception.getMessage() + ", duration: " + cost);
            notifyAdError(adInfo, exception);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            long cost = System.currentTimeMillis() - adInfo.getLongExtra("st", 0L);
            LoggerEx.d("AD.Loader.FbItl", "onAdLoaded() " + adInfo.mPlacementId + ", duration: " + cost);

            List<AdWrapper> adWrapperList = new ArrayList<>();
            // Wraps the listener's own InterstitialAd instance for display, inside an AdWrapper
            // that carries the one-hour expiry.
            adWrapperList.add(new AdWrapper(adInfo, expiredDuration, new FbInterstitialWrapper(interstitialAd), getAdKeyword(interstitialAd)));
            notifyAdLoaded(adInfo, adWrapperList);
        }

        @Override
        public void onAdClicked(Ad ad) {
            LoggerEx.d("AD.Loader.FbItl", "onAdClicked()");
            notifyAdClicked(interstitialAd);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            LoggerEx.d("AD.Loader.FbItl", "onLoggingImpression()");
        }
    }

    public class FbInterstitialWrapper implements IInterstitialAdWrapper {

        private InterstitialAd interstitialAd;
        /**
         * Set by the first successful show and never reset, so each wrapper shows at most once.
         */
        private boolean shown;

        FbInterstitialWrapper(InterstitialAd interstitialAd) {
            this.interstitialAd = interstitialAd;
        }

        @Override
        public Object getTrackingAd() {
            return this.interstitialAd;
        }

        @Override
        public void show() {
            // Showing is skipped, with only a warning, once the ad has been shown, is missing, has
            // not loaded or has been invalidated.
            if(!isValid()){
                LoggerEx.w("AD.Loader.FbItl", "#show isCalled but it's not valid");
                return;
            }
            interstitialAd.show();
            shown = true;
        }

        @Override
        public void destroy() {
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
        }

        @Override
        public boolean isValid() {
            // All four conditions must hold. For example, a loaded ad that the SDK reports as
            // invalidated is not valid.
            return !shown && interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated();
        }

        @Override
        public String getPrefix() {
            return PREFIX_FACEBOOK_INTERSTITIAL;
        }
    }

}
