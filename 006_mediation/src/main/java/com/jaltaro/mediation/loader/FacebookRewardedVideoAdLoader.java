/*
 * Loads rewarded video ads through the Facebook ads SDK and hands them to the mediation layer as
 * wrapped results. isSupport screens an AdInfo by prefix, platform level, feature switch, a
 * recorded no-fill and install channel before deferring to the base loader. doStartLoad queues the
 * AdInfo on a private HandlerThread, whose handler initializes the SDK, stamps a start time and
 * starts the SDK load with a listener bound to that request. The listener turns SDK callbacks into
 * the base class's notify calls and wraps a loaded ad in FbRewardWrapper with an expiry. After
 * release quits the thread, doStartLoad posts nothing and reports nothing.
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
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.jaltaro.mediation.helper.FacebookHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.IRewardAdWrapper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.innerapi.SanAdInnerProxy;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;

public class FacebookRewardedVideoAdLoader extends FbBaseAdLoader {
    public static final String PREFIX_FACEBOOK_REWARDEDVIDEO = "fbrwd";

    /**
     * Kept so the handler thread can build the RewardedVideoAd from this context's Android
     * Context.
     */
    protected AdContext context;

    private static final String TAG = "AD.Loader.FbRwd";
    /**
     * One hour in milliseconds: 1 * 60 * 60 * 1000 = 3,600,000.
     */
    public static final long EXPIRED_DURATION = 1 * 60 * 60 * 1000;
    /**
     * Expiry given to each loaded AdWrapper; the constructor replaces this default with the value
     * getExpiredDuration returns.
     */
    private long expiredDuration = EXPIRED_DURATION;
    private FacebookRewardedVideoLoadHandler loadHandler;
    private HandlerThread handlerThread;

    public FacebookRewardedVideoAdLoader(AdContext context) {
        super(context);
        this.context = context;
        sourceId = PREFIX_FACEBOOK_REWARDEDVIDEO;
        // Fetched once per loader instance, with EXPIRED_DURATION passed in as the fallback.
        expiredDuration = getExpiredDuration(PREFIX_FACEBOOK_REWARDEDVIDEO, EXPIRED_DURATION);
        startHandlerThread();
    }

    /**
     * Creates the worker thread at most once, because the null check makes repeat calls do
     * nothing. The handler is bound to that thread's Looper, so load messages are handled there
     * one at a time, in arrival order.
     */
    private void startHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("AD.Loader.FbRwd");
            handlerThread.start();
            loadHandler = new FacebookRewardedVideoLoadHandler(handlerThread.getLooper());
        }
    }

    /**
     * Quits the looper and clears both references, so a later doStartLoad finds loadHandler null
     * and posts nothing. HandlerThread.quit also discards messages that are still queued.
     */
    private void stopHandlerThread() {
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
            loadHandler = null;
        }
    }

    /**
     * The checks run in a fixed order and the first one that fails decides the code. For example,
     * an AdInfo with prefix "fbbanner" gets 9003 before any other check runs. The prefix must
     * equal "fbrwd" exactly, where the banner loaders only test startsWith.
     */
    @Override
    public int isSupport(AdInfo adInfo) {
        // check prefix firstly
        if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix)
                || !adInfo.mPrefix.equals(PREFIX_FACEBOOK_REWARDEDVIDEO)) {
            return 9003;
        }

        // check sdk version support
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return 9002;
        }

        if (FeaturesManager.isFeatureForbid(PREFIX_FACEBOOK_REWARDEDVIDEO)) {
            return 9001;
        }

        // A no-fill recorded by an earlier onError for this AdInfo rejects it here, without any
        // request.
        if (hasNoFillError(adInfo)) {
            return 1001;
        }

        if (!isInstallChannelLegal("fb")) {
            return 9019;
        }

        return super.isSupport(adInfo);
    }

    /**
     * Runs on the caller's thread. It only checks the no-fill mark again and queues the AdInfo,
     * leaving all SDK work to the handler thread.
     */
    protected void doStartLoad(final AdInfo adInfo) {
        LoggerEx.d(TAG, "doStartLoad:" + adInfo.mPlacementId);
        // onError can set the no-fill mark after isSupport has run, so it is checked again here
        // and reported as 1001 without queueing.
        if (hasNoFillError(adInfo)) {
            notifyAdError(adInfo, new AdException(1001));
            return;
        }
        // The AdInfo travels in msg.obj, and handleMessage ignores a message whose obj is null.
        Message msg = Message.obtain();
        msg.obj = adInfo;
        // Once release has run, loadHandler is null and this request gets neither a result nor an
        // error.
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
     * Exposes one loaded rewarded ad to callers. It can be shown once, and isValid turns false
     * after that.
     */
    public class FbRewardWrapper implements IRewardAdWrapper {
        private RewardedVideoAd rewardedVideoAd;
        private boolean shown;

        FbRewardWrapper(RewardedVideoAd rewardedVideoAd) {
            this.rewardedVideoAd = rewardedVideoAd;
        }

        @Override
        public Object getTrackingAd() {
            return rewardedVideoAd;
        }

        @Override
        public void show() {
            // An invalid ad, whether already shown, not loaded or invalidated, never reaches the
            // SDK; the call only logs a warning.
            if (!isValid()) {
                LoggerEx.w(TAG, "#show isCalled but it's not valid");
                return;
            }
            rewardedVideoAd.show();
            // Set after show() so isValid reports false from now on, even while the SDK still
            // reports the ad as loaded.
            shown = true;
        }

        @Override
        public void destroy() {
            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy();
            }
        }

        @Override
        public boolean isValid() {
            // All four must hold: not yet shown, ad present, reported loaded by the SDK, and not
            // invalidated.
            return !shown && rewardedVideoAd != null && rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated();
        }

        @Override
        public String getPrefix() {
            return PREFIX_FACEBOOK_REWARDEDVIDEO;
        }
    }

    /**
     * Bound to one AdInfo and its RewardedVideoAd, so every callback reports against the request
     * that started it.
     */
    private class RewardVideoAdListenerWarper implements RewardedVideoAdListener {
        RewardedVideoAd rewardedVideoAd;
        AdInfo adInfo;

        public RewardVideoAdListenerWarper(AdInfo adInfo, RewardedVideoAd rewardedVideoAd) {
            this.adInfo = adInfo;
            this.rewardedVideoAd = rewardedVideoAd;
        }

        @Override
        public void onError(Ad ad, AdError error) {
            LoggerEx.d(TAG, "Interstitial ad failed to load: " + (error == null ? null : error.getErrorMessage()));
            // SDK codes are mapped to mediation codes, and a null error or any code not listed
            // stays at 1. For example, AdError.NO_FILL_ERROR_CODE becomes 1001 and also marks the
            // AdInfo, so later isSupport and doStartLoad calls reject it.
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
            // Elapsed load time in ms, measured from the "st" stamp the handler set; it is used
            // only for logging.
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            LoggerEx.d(TAG, "onError() " + adInfo.mPlacementId + " error: " +
                    adException.getMessage() + ", duration: " + duration);
            notifyAdError(adInfo, adException);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            LoggerEx.d(TAG, "onAdLoaded() " + adInfo.mPlacementId + ", duration: " + duration);
            List<AdWrapper> loadedAdList = new ArrayList<>();
            // Each load yields exactly one wrapper, which carries the configured expiry. The
            // keyword is read from the raw SDK ad, not from the wrapper.
            loadedAdList.add(new AdWrapper(adInfo, expiredDuration, new FbRewardWrapper(rewardedVideoAd), getAdKeyword(rewardedVideoAd)));
            notifyAdLoaded(adInfo, loadedAdList);
        }

        @Override
        public void onAdClicked(Ad ad) {
            LoggerEx.d(TAG, "onAdClicked()");
            // Click and the two extra events below report the stored SDK ad object, not the
            // wrapper.
            notifyAdClicked(rewardedVideoAd);
        }

        @Override
        public void onRewardedVideoCompleted() {
            LoggerEx.d(TAG, "onRewardedVideoCompleted()");
            // Completion is forwarded as extra event 4 with no payload; close below uses 3.
            notifyAdExtraEvent(4, rewardedVideoAd, null);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            LoggerEx.d(TAG, "onLoggingImpression()");
            // Passes the callback's own Ad argument, not the stored field.
            notifyAdImpression(ad);
        }

        @Override
        public void onRewardedVideoClosed() {
            LoggerEx.d(TAG, "onRewardedVideoClosed()");
            notifyAdExtraEvent(3, rewardedVideoAd, null);
        }
    }

    /**
     * Runs on the loader thread. Any Throwable from init or load fails the request.
     */
    private class FacebookRewardedVideoLoadHandler extends Handler {
        FacebookRewardedVideoLoadHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message without an AdInfo is dropped and no error is reported.
            if (msg == null || msg.obj == null) {
                return;
            }
            try {
                // Initialization runs before every load, and a failure here falls into the catch
                // below.
                FacebookHelper.initialize(SanAdInnerProxy.getApplication());
                final AdInfo adInfo = (AdInfo) msg.obj;
                // Start stamp that the listener reads back to compute load duration.
                adInfo.putExtra("st", System.currentTimeMillis());
                LoggerEx.d(TAG, "doStartLoad() " + adInfo.mPlacementId);
                final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(context.getContext(), adInfo.mPlacementId);
                RewardedVideoAdListener rewardedVideoAdListener = new RewardVideoAdListenerWarper(adInfo, rewardedVideoAd);
                // Load ad into RewardedVideoAd
                rewardedVideoAd.loadAd(
                        rewardedVideoAd.buildLoadAdConfig()
                                .withAdListener(rewardedVideoAdListener)
                                .build());
                LoggerEx.d(TAG, "doStartLoad ...");
            } catch (Throwable e) {
                LoggerEx.d(TAG, "doStartLoad() error" + e.getMessage());
                // msg.obj is cast again because adInfo is scoped to the try block. The request
                // fails with generic code 1 and the throwable's message.
                notifyAdError((AdInfo) msg.obj, new AdException(1, e.getMessage()));
            }
        }
    }
}
