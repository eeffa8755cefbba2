/*
 * Loads Facebook native banner ads for the mediation layer. isSupport accepts prefixes starting
 * with "fbnbanner" after the shared screening chain, and doStartLoad queues the AdInfo on a
 * private HandlerThread. There the handler initializes the SDK, creates a NativeBannerAd with the
 * application context, and loads it with an AdListenerWraper tied to that ad and request. On load,
 * the raw NativeBannerAd itself goes into an AdWrapper with a one-hour expiry. SDK errors are
 * mapped to mediation codes.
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
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.jaltaro.mediation.helper.FacebookHelper;
import com.ushareit.ads.ContextUtils;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.innerapi.SanAdInnerProxy;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;

public class FbNativeBannerAdLoader extends FbBaseAdLoader {

    public static final String PREFIX_FACEBOOK_NATIVE_BANNER = "fbnbanner";

    public static final String TAG = "AD.Loader.FBNBanner";
    public static final long EXPIRED_DURATION = 1 * 60 * 60 * 1000;
    /**
     * Expiry for each wrapped ad; nothing in this class changes it from EXPIRED_DURATION.
     */
    private long expiredDuration = EXPIRED_DURATION;
    public static final int AD_PRIORITY_FACEBOOK_NATIVE_BANNER = 10;
    private FbNativeBannerLoadHandler loadHandler;
    private HandlerThread handlerThread;

    public FbNativeBannerAdLoader(AdContext context) {
        super(context);
        sourceId = PREFIX_FACEBOOK_NATIVE_BANNER;
        startHandlerThread();
    }

    /**
     * Creates the worker thread at most once; every load message is then handled on it in arrival
     * order.
     */
    private void startHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("AD.Loader.FBNBanner");
            handlerThread.start();
            loadHandler = new FbNativeBannerLoadHandler(handlerThread.getLooper());
        }
    }

    /**
     * Quits the looper and nulls the fields; pending loads are discarded and later requests are
     * not posted.
     */
    private void stopHandlerThread() {
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
            loadHandler = null;
        }
    }

    /**
     * The order of the checks fixes which code wins. startsWith accepts "fbnbanner" with any
     * suffix, while "fbbanner-320x50" fails the prefix test and gets 9003.
     */
    @Override
    public int isSupport(AdInfo adInfo) {
        // check prefix firstly
        if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix)
                || !adInfo.mPrefix.startsWith(PREFIX_FACEBOOK_NATIVE_BANNER)) {
            return 9003;
        }

        // check sdk version support
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return 9002;
        }

        if (FeaturesManager.isFeatureForbid(PREFIX_FACEBOOK_NATIVE_BANNER)) {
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
        LoggerEx.d(TAG, "doStartLoad() " + adInfo.mPlacementId);
        // The no-fill mark can appear after isSupport ran, so it is checked again here and
        // reported as 1001 without queueing.
        if (hasNoFillError(adInfo)) {
            notifyAdError(adInfo, new AdException(1001));
            return;
        }
        Message msg = Message.obtain();
        msg.obj = adInfo;
        // Null after release, and the request is then silently not loaded.
        if (loadHandler != null) {
            loadHandler.sendMessage(msg);
        }
    }

    @Override
    public void release() {
        super.release();
        stopHandlerThread();
    }

    /**
     * Runs on the loader thread. A Throwable during init or load fails the request.
     */
    private class FbNativeBannerLoadHandler extends Handler {
        FbNativeBannerLoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // An empty message is dropped without any error notification.
            if (msg == null || msg.obj == null) {
                return;
            }
            try {
                // SDK init runs on every load; if it throws, the catch fails the request with code
                // 1.
                FacebookHelper.initialize(SanAdInnerProxy.getApplication());
                final AdInfo adInfo = (AdInfo) msg.obj;
                // Start stamp that onAdLoaded and onError read to log load duration.
                adInfo.putExtra("st", System.currentTimeMillis());
                LoggerEx.d(TAG, "doStartLoad() " + adInfo.mPlacementId);
                // No view is built here, unlike the banner loader; only the ad object is loaded
                // and later handed out.
                NativeBannerAd nativeBannerAd = new NativeBannerAd(ContextUtils.getAplContext(),
                        adInfo.mPlacementId);
                // Request an ad
                nativeBannerAd.loadAd(
                        nativeBannerAd.buildLoadAdConfig()
                                .withAdListener(new AdListenerWraper(nativeBannerAd, adInfo))
                                .build());
            } catch (Throwable e) {
                LoggerEx.d(TAG, "doStartLoad() error" + e.getMessage());
                // msg.obj is cast again because adInfo lives only inside the try block.
                notifyAdError((AdInfo) msg.obj, new AdException(1, e.getMessage()));
            }
        }
    }

    /**
     * Holds the NativeBannerAd it was created with, so onAdLoaded can ignore callbacks for any
     * other ad.
     */
    private class AdListenerWraper implements NativeAdListener {

        NativeBannerAd nativeBannerAd;
        AdInfo adInfo;

        public AdListenerWraper(NativeBannerAd nativeBannerAd, AdInfo adInfo) {
            this.nativeBannerAd = nativeBannerAd;
            this.adInfo = adInfo;
        }

        /**
         * Nothing happens on media download; only onAdLoaded completes the request.
         */
        @Override
        public void onMediaDownloaded(Ad ad) {
            // Native ad finished downloading all assets
        }

        @Override
        public void onError(Ad ad, AdError error) {
            // A null error and any unlisted code map to 1; for example,
            // AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE becomes 1002. A no-fill also marks the AdInfo
            // so isSupport and doStartLoad refuse it afterwards.
            int errorCode = error == null ? 1 : error.getErrorCode();
            int netErrorCode = 1;
            if (errorCode == AdError.NETWORK_ERROR_CODE) {
                netErrorCode = 1000;
            } else if (errorCode == AdError.NO_FILL_ERROR_CODE) {
                setHasNoFillError(adInfo);
                netErrorCode = 1001;
            } else if (errorCode == AdError.SERVER_ERROR_CODE) {
                netErrorCode = 2000;
            } else if (errorCode == AdError.INTERNAL_ERROR_CODE) {
                netErrorCode = 2001;
            } else if (errorCode == AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE) {
                netErrorCode = 1002;
            }
            AdException adException = error == null ?
                    new AdException(netErrorCode) :
                    new AdException(netErrorCode, error.getErrorMessage());
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            LoggerEx.d(TAG, "onError() " + adInfo.mPlacementId + " error: " +
                    adException.getMessage() + ", duration: " + duration);
            // Nothing is destroyed before the error is reported, unlike the banner loader.
            notifyAdError(adInfo, adException);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // The check compares references. When it fails, this call notifies neither a load nor
            // an error.
            if (nativeBannerAd == null || nativeBannerAd != ad) {
                // Only handle the ad this listener was created for
                return;
            }
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            LoggerEx.d(TAG, "onAdLoaded() " + adInfo.mPlacementId + ", duration: " + duration);
            List<AdWrapper> loadedAdList = new ArrayList<>();
            // The NativeBannerAd itself is the ad object, with no wrapper class, and its keyword
            // is read from it directly.
            loadedAdList.add(new AdWrapper(adInfo, expiredDuration, nativeBannerAd, getAdKeyword(nativeBannerAd)));
            notifyAdLoaded(adInfo, loadedAdList);
        }

        @Override
        public void onAdClicked(Ad ad) {
            LoggerEx.d(TAG, "onAdClicked() " + adInfo.getId() + " clicked");
            // Click and impression both report the stored ad, not the callback's Ad argument.
            notifyAdClicked(nativeBannerAd);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            LoggerEx.d(TAG, "onLoggingImpression() " + adInfo.getId() + " show");
            notifyAdImpression(nativeBannerAd);
        }
    }
}
