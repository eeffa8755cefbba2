/*
 * Loads Facebook banner and rectangle views for the mediation layer. isSupport accepts any prefix
 * starting with "fbbanner" after the same chain of checks as the rewarded loader, and doStartLoad
 * hands the AdInfo to a private HandlerThread. On that thread the handler initializes the SDK,
 * builds an AdView sized by the prefix, and loads it with an AdListenerWrapper. The listener
 * destroys the view on error; on success it wraps the view in FbBannerWrapper with a fixed
 * one-hour expiry. Static helpers map a prefix to a width, a height and a canonical sized prefix.
 */
package com.jaltaro.mediation.loader;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.jaltaro.mediation.helper.FacebookHelper;
import com.ushareit.ads.ContextUtils;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.IBannerAdWrapper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.innerapi.SanAdInnerProxy;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;

public class FbBannerAdLoader extends FbBaseAdLoader {

    public static final String PREFIX_FACEBOOK_BANNER = "fbbanner";
    /**
     * The sized prefixes both start with PREFIX_FACEBOOK_BANNER, so isSupport accepts either of
     * them.
     */
    public static final String PREFIX_FB_BANNER_HEIGHT_50 = "fbbanner-320x50";
    public static final String PREFIX_FB_RECTANGLE_HEIGHT_250 = "fbbanner-300x250";

    public static final String TAG = "AD.Loader.FbBanner";
    public static final long EXPIRED_DURATION = 1 * 60 * 60 * 1000;//1 hour
    public static final int AD_PRIORITY_FB = 10;
    private FacebookBannerLoadHandler loadHandler;
    private HandlerThread handlerThread;

    public FbBannerAdLoader(AdContext context) {
        super(context);
        sourceId = PREFIX_FACEBOOK_BANNER;
        // No configured expiry is read here, so every loaded banner uses the fixed
        // EXPIRED_DURATION.
        startHandlerThread();
    }

    /**
     * Creates the worker thread and its handler at most once, so all loads run in order on one
     * thread.
     */
    private void startHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("AD.Loader.FbBanner");
            handlerThread.start();
            loadHandler = new FacebookBannerLoadHandler(handlerThread.getLooper());
        }
    }

    /**
     * Matches the prefix exactly, and any other prefix, including plain "fbbanner", falls back to
     * the 320x50 size. A null mPrefix throws here; on the handler thread the catch then fails the
     * request with code 1.
     */
    private AdSize toAdSize(AdInfo adInfo) {
        if (adInfo.mPrefix.equals(PREFIX_FB_BANNER_HEIGHT_50)) {
            return AdSize.BANNER_HEIGHT_50;
        } else if (adInfo.mPrefix.equals(PREFIX_FB_RECTANGLE_HEIGHT_250)) {
            return AdSize.RECTANGLE_HEIGHT_250;
        }
        return AdSize.BANNER_HEIGHT_50;
    }

    /**
     * Returns 320 or 300 for the two sized prefixes and -1 for anything else. getBannerHeight
     * falls back to 50 instead, so callers must handle -1 for width only.
     */
    public static int getBannerWidth(String mPrefix) {
        if (mPrefix.equals(PREFIX_FB_BANNER_HEIGHT_50)) {
            return 320;
        } else if (mPrefix.equals(PREFIX_FB_RECTANGLE_HEIGHT_250)) {
            return 300;
        }
        return -1;
    }

    /**
     * Returns 50 or 250; any other prefix also gets 50, matching the default size in toAdSize.
     */
    public static int getBannerHeight(String mPrefix) {
        if (mPrefix.equals(PREFIX_FB_BANNER_HEIGHT_50)) {
            return 50;
        } else if (mPrefix.equals(PREFIX_FB_RECTANGLE_HEIGHT_250)) {
            return 250;
        }
        return 50;
    }

    /**
     * Uses contains rather than equals, so a longer string holding a size, such as
     * "fbbanner-300x250-x", maps to "fbbanner-300x250". The 320x50 prefix is tested first and is
     * also returned when neither size matches.
     */
    public static String getPrefix(String mPrefix) {
        if (mPrefix.contains(PREFIX_FB_BANNER_HEIGHT_50)) {
            return PREFIX_FB_BANNER_HEIGHT_50;
        } else if (mPrefix.contains(PREFIX_FB_RECTANGLE_HEIGHT_250)) {
            return PREFIX_FB_RECTANGLE_HEIGHT_250;
        } else {
            return PREFIX_FB_BANNER_HEIGHT_50;
        }
    }

    /**
     * Quits the looper and nulls both fields; queued loads are discarded and later doStartLoad
     * calls post nothing.
     */
    private void stopHandlerThread() {
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
            loadHandler = null;
        }
    }

    /**
     * Holds the loaded AdView for callers; destroy hands it back to the SDK and does nothing when
     * the view is null.
     */
    public class FbBannerWrapper implements IBannerAdWrapper {

        AdView adView;

        public FbBannerWrapper(AdView adView) {
            this.adView = adView;
        }

        @Override
        public View getAdView() {
            return adView;
        }

        @Override
        public void destroy() {
            if (adView != null) {
                adView.destroy();
            }
        }
    }

    /**
     * startsWith lets both sized prefixes through. The feature switch is keyed on the base prefix,
     * so forbidding it blocks every size.
     */
    @Override
    public int isSupport(AdInfo adInfo) {
        // check prefix firstly
        if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix)
                || !adInfo.mPrefix.startsWith(PREFIX_FACEBOOK_BANNER)) {
            return 9003;
        }

        // check sdk version support
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return 9002;
        }

        if (FeaturesManager.isFeatureForbid(PREFIX_FACEBOOK_BANNER)) {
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
        LoggerEx.d(TAG, "FbBannerAdLoader.doStartLoad");
        // onError can record a no-fill after isSupport ran, so the mark is checked again and
        // reported as 1001 without queueing.
        if (hasNoFillError(adInfo)) {
            notifyAdError(adInfo, new AdException(1001));
            return;
        }
        Message msg = Message.obtain();
        msg.obj = adInfo;
        // After release this is null, and the request is neither loaded nor failed.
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
     * Tied to one AdView and AdInfo. bannerWrapper is created only in onAdLoaded, and the click
     * and impression callbacks reuse it.
     */
    private class AdListenerWrapper implements AdListener {

        FbBannerWrapper bannerWrapper;
        AdInfo adInfo;
        AdView adView;

        public AdListenerWrapper(AdView adView, AdInfo adInfo) {
            this.adView = adView;
            this.adInfo = adInfo;
        }

        @Override
        public void onError(Ad ad, AdError error) {
            // SDK codes map to mediation codes, with 1 for a null error or any code not listed;
            // for example, AdError.SERVER_ERROR_CODE becomes 2000. A no-fill also marks the AdInfo
            // so later requests for it are refused early.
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
            // Milliseconds since the handler stamped "st"; used only in the log line.
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            LoggerEx.d(TAG, "onError() " + adInfo.mPlacementId + " error: " +
                    adException.getMessage() + ", duration: " + duration);
            // No wrapper will own the view after a failed load, so it is destroyed here before the
            // error is reported.
            if (adView != null) {
                adView.destroy();
            }
            notifyAdError(adInfo, adException);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            LoggerEx.d(TAG, "onAdLoaded() " + adInfo.mPlacementId + ", duration: " + duration);
            List<AdWrapper> loadedAdList = new ArrayList<>();
            // Kept in a field so the click and impression callbacks report the same view object.
            bannerWrapper = new FbBannerWrapper(adView);
            // Expiry is the fixed one hour, and the keyword is read from the wrapper rather than
            // the AdView.
            loadedAdList.add(new AdWrapper(adInfo, EXPIRED_DURATION, bannerWrapper, getAdKeyword(bannerWrapper)));
            notifyAdLoaded(adInfo, loadedAdList);
        }

        @Override
        public void onAdClicked(Ad ad) {
            LoggerEx.d(TAG, "onAdClicked() " + adInfo.getId() + " clicked");
            // Reports the AdView taken from the wrapper that onAdLoaded stored.
            notifyAdClicked(bannerWrapper.getAdView());
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            LoggerEx.d(TAG, "onLoggingImpression() " + adInfo.getId() + " show");
            notifyAdImpression(bannerWrapper.getAdView());
        }
    }

    /**
     * Runs on the loader thread. A Throwable from init, view creation or load fails the request.
     */
    private class FacebookBannerLoadHandler extends Handler {
        FacebookBannerLoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null || msg.obj == null) {
                return;
            }
            try {
                // Initializes the SDK before every load; a Throwable here fails the request
                // through the catch.
                FacebookHelper.initialize(SanAdInnerProxy.getApplication());
                final AdInfo adInfo = (AdInfo) msg.obj;
                // Start stamp that the listener reads to compute load duration.
                adInfo.putExtra("st", System.currentTimeMillis());
                LoggerEx.d(TAG, "doStartLoad() " + adInfo.mPlacementId);
                // Built with the application context from ContextUtils rather than the AdContext.
                // Its size comes from toAdSize, so "fbbanner-300x250" gets RECTANGLE_HEIGHT_250.
                final AdView adView =
                        new AdView(ContextUtils.getAplContext(), adInfo.mPlacementId, toAdSize(adInfo));
                AdListener adListener = new AdListenerWrapper(adView, adInfo);
                // Request an ad
                adView.loadAd(
                        adView.buildLoadAdConfig()
                                .withAdListener(adListener)
                                .build());

                LoggerEx.d(TAG, "doStartLoad ...");
            } catch (Throwable e) {
                LoggerEx.d(TAG, "doStartLoad() error" + e.getMessage());
                // Cast again because adInfo is scoped to the try block; the request fails with
                // code 1 and the throwable's message.
                notifyAdError((AdInfo) msg.obj, new AdException(1, e.getMessage()));
            }
        }
    }
}
