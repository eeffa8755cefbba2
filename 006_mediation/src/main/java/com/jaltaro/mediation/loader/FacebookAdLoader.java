/*
 * Loads Audience Network native ads for the mediation framework. doStartLoad posts the AdInfo to a
 * private HandlerThread, where the handler initializes the SDK, applies the backload cap and
 * starts a NativeAd load with an AdListenerWrapper bound to that AdInfo. The listener turns SDK
 * callbacks into the framework's notify calls. On success it wraps the ad in a
 * FacebookNativeAdWrapper inside an AdWrapper that carries expiredDuration. The wrapper hands out
 * views that prepare later registers with the ad. release quits the thread, and loads requested
 * after that are dropped.
 */
package com.jaltaro.mediation.loader;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.san.ads.CustomNativeAd;
import com.jaltaro.mediation.helper.FacebookHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.BaseAdLoader;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.innerapi.SanAdInnerProxy;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;

public class FacebookAdLoader extends BaseAdLoader {
    public static final String PREFIX_FACEBOOK = "fb";
    public static final String PREFIX_FACEBOOK_NEW = "newfb";
    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    public static final long EXPIRED_DURATION = 60 * 60 * 1000;
    public static final int AD_PRIORITY_FACEBOOK = 10;

    private HandlerThread handlerThread;
    private FacebookLoadHandler loadHandler;
    /**
     * Lifetime given to every AdWrapper built in onAdLoaded. The constructor replaces it with the
     * value getExpiredDuration returns for the "newfb" key.
     */
    private long expiredDuration = EXPIRED_DURATION;

    public FacebookAdLoader(AdContext adContext) {
        super(adContext);
        expiredDuration = getExpiredDuration(PREFIX_FACEBOOK_NEW, EXPIRED_DURATION);
        // The hourly cap of 40 and the daily cap of 300 are assigned before initBackloadConfig
        // runs. initBackloadConfig uses the same "fb" key that hasExceedBackloadCount and
        // insertBackloadEvent use later.
        mMaxBackloadCountHour = 40;
        mMaxBackloadCountDay = 300;
        sourceId = PREFIX_FACEBOOK;
        initBackloadConfig(PREFIX_FACEBOOK);
        // The thread starts here so that doStartLoad can post work as soon as the loader exists.
        startHandlerThread();
    }

    @Override
    public int isSupport(AdInfo adInfo) {
        // Checks run in order and the first failure returns its code. For example, a null AdInfo
        // returns 9003 before the SDK level or feature flag is read. Both the "fb" and "newfb"
        // prefixes are accepted.
        if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix) ||
                !(adInfo.mPrefix.equals(PREFIX_FACEBOOK) || adInfo.mPrefix.equals(PREFIX_FACEBOOK_NEW))) {
            return 9003;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return 9002;
        }
        if (FeaturesManager.isFeatureForbid(PREFIX_FACEBOOK)) {
            return 9001;
        }
        if (hasNoFillError(adInfo)) {
            return 1001;
        }
        if (!isInstallChannelLegal(PREFIX_FACEBOOK)) {
            return 9019;
        }
        return super.isSupport(adInfo);
    }

    @Override
    protected void doStartLoad(AdInfo adInfo) {
        // Checked again at load time because onError may record a no-fill for this AdInfo after
        // isSupport passed. Such a request then fails at once with 1001.
        if (hasNoFillError(adInfo)) {
            notifyAdError(adInfo, new AdException(1001));
            return;
        }

        // The AdInfo travels in msg.obj, so the SDK work runs on the loader thread rather than the
        // caller's thread.
        Message msg = Message.obtain();
        msg.obj = adInfo;
        // loadHandler is null after release. The message is then dropped without any error
        // notification.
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
            // quit stops the looper, and messages still queued are not delivered. Fields are
            // cleared so that doStartLoad sees the loader as stopped.
            handlerThread.quit();
            handlerThread = null;
            loadHandler = null;
        }
    }

    private void startHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("AD.Loader.Facebook");
            handlerThread.start();
            loadHandler = new FacebookLoadHandler(handlerThread.getLooper());
        }
    }

    /**
     * Runs each queued load on the HandlerThread's looper, one message at a time.
     */
    private class FacebookLoadHandler extends Handler {
        FacebookLoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                if (msg.obj == null) {
                    return;
                }
                try {
                    AdInfo adInfo = (AdInfo) msg.obj;
                    // "st" records the start time, and both onError and onAdLoaded subtract it to
                    // log the duration. For example, st 1000 and a callback at 1450 log 450 ms.
                    adInfo.putExtra("st", System.currentTimeMillis());
                    LoggerEx.d("AD.Loader.Facebook", "doStartLoad() " + adInfo.mPlacementId);
                    // Called for every load; after the first run the shared flag turns it into a
                    // no-op.
                    FacebookHelper.initialize(SanAdInnerProxy.getApplication());
                    NativeAd nativeAd = createNativeAd(adInfo);

                    if (nativeAd == null) {
                        notifyAdError(adInfo, new AdException(1, "create native ad failed"));
                        return;
                    }

                    // "lfb" marks a backfill load. The cap is checked before loadAd, and
                    // insertBackloadEvent counts the load only after loadAd returns without
                    // throwing.
                    if (adInfo.getBooleanExtra("lfb", false)) {
                        if (hasExceedBackloadCount(PREFIX_FACEBOOK)) {
                            notifyAdError(adInfo, new AdException(9007));
                            return;
                        }
                    }
                    nativeAd.loadAd(
                            nativeAd.buildLoadAdConfig()
                                    .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                                    .withAdListener(new AdListenerWrapper(adInfo))
                                    .build());
                    LoggerEx.d("AD.Loader.Facebook", "doStartLoad ...");

                    if (adInfo.getBooleanExtra("lfb", false)) {
                        insertBackloadEvent(PREFIX_FACEBOOK);
                    }
                } catch (Throwable e) {
                    LoggerEx.d("AD.Loader.Facebook", "doStartLoad() error" + e.getMessage());
                    notifyAdError((AdInfo) msg.obj, new AdException(1, e.getMessage()));
                }
            }
        }
    }

    private NativeAd createNativeAd(AdInfo adInfo) {
        return new NativeAd(mAdContext.getContext(), adInfo.mPlacementId);
    }

    /**
     * Binds each SDK callback to the AdInfo that started the load, so results reach the right
     * request.
     */
    private class AdListenerWrapper implements NativeAdListener {
        public AdInfo mAdInfo;

        public AdListenerWrapper(AdInfo adInfo) {
            mAdInfo = adInfo;
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            LoggerEx.d("AD.Loader.Facebook", "onLoggingImpression() " + mAdInfo.getId() + " show");
            notifyAdImpression(ad);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // A null AdError is treated as SDK code 1, which then falls to the default framework
            // code 1.
            int sdkErrorCode = adError == null ? 1 : adError.getErrorCode();
            // Known SDK codes pass through; any other code becomes 1
            int errorCode = 1;
            // Maps SDK codes to framework codes. A no-fill also marks the AdInfo, so later
            // isSupport calls return 1001 and doStartLoad fails fast.
            if (sdkErrorCode == AdError.NETWORK_ERROR_CODE) {
                errorCode = 1000;
            } else if (sdkErrorCode == AdError.NO_FILL_ERROR_CODE) {
                setHasNoFillError(mAdInfo);
                errorCode = 1001;
            } else if (sdkErrorCode == AdError.INTERNAL_ERROR_CODE) {
                errorCode = 2001;
            }  else if (sdkErrorCode == AdError.SERVER_ERROR_CODE) {
                errorCode = 2000;
            } else if (sdkErrorCode == AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE) {
                errorCode = 1002;
            }
            AdException exception = adError == null ? new AdException(errorCode) : new AdException(errorCode, adError.getErrorMessage());
            // If "st" was never set, the default of 0 makes the cost equal the current epoch time.
            long cost = System.currentTimeMillis() - mAdInfo.getLongExtra("st", 0L);
            LoggerEx.d("AD.Loader.Facebook", "onError() " + mAdInfo.mPlacementId + " error: " + exception.getMessage() + ", duration: " + cost);
            notifyAdError(mAdInfo, exception);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            long cost = System.currentTimeMillis() - mAdInfo.getLongExtra("st", 0L);
            LoggerEx.d("AD.Loader.Facebook", "onAdLoaded() " + mAdInfo.mPlacementId + ", duration: " + cost);
            List<AdWrapper> adWrapperList = new ArrayList<>();
            FacebookNativeAdWrapper adWrapper = new FacebookNativeAdWrapper(ad);
            // Each successful load yields a one-element list, and the wrapper's expiry is taken
            // from expiredDuration.
            adWrapperList.add(new AdWrapper(mAdInfo, expiredDuration, adWrapper, getAdKeyword(ad)));
            notifyAdLoaded(mAdInfo, adWrapperList);
        }

        @Override
        public void onAdClicked(Ad ad) {
            LoggerEx.d("AD.Loader.Facebook", "onAdClicked() " + mAdInfo.getId() + " clicked");
            notifyAdClicked(ad);
        }
    }

    /**
     * Adapts a loaded NativeAd to CustomNativeAd. The icon, media and container views exist only
     * once their getters have been called, and prepare registers whichever of them exist at that
     * moment.
     */
    public class FacebookNativeAdWrapper extends CustomNativeAd {
        NativeAd nativeAd;
        MediaView mediaView;
        MediaView iconView;
        NativeAdLayout adLayout;

        public FacebookNativeAdWrapper(Ad nativeAd) {
            super();
            // The cast requires the SDK to pass a NativeAd; any other Ad type throws
            // ClassCastException here.
            this.nativeAd = (NativeAd) nativeAd;
        }

        @Override
        public Ad getNativeAd() {
            return nativeAd;
        }

        @Override
        public String getTitle() {
            if (nativeAd == null) {
                return null;
            }
            return nativeAd.getAdHeadline();
        }

        @Override
        public String getContent() {
            if (nativeAd == null) {
                return null;
            }
            return nativeAd.getAdBodyText();
        }

        @Override
        public String getCallToAction() {
            if (nativeAd == null) {
                return null;
            }
            return nativeAd.getAdCallToAction();
        }

        @Override
        public View getAdIconView() {
            // Each call destroys the previous icon view and returns a new one, so only the latest
            // view is registered by prepare. The method returns null if creation throws.
            try {
                if (iconView != null) {
                    iconView.destroy();
                    iconView = null;
                }
                iconView = new MediaView(mAdContext.getContext());
                return iconView;
            } catch (Exception e) {
                LoggerEx.e("AD.Loader.Facebook", e);
            }
            return null;
        }

        @Override
        public View getAdMediaView(Object... params) {
            try {
                if (mediaView != null) {
                    // The listener is cleared before destroy so the old view sends no further
                    // callbacks.
                    mediaView.setListener(null);
                    mediaView.destroy();
                    mediaView = null;
                }
                mediaView = new MediaView(mAdContext.getContext());
                return mediaView;
            } catch (Exception e) {
                LoggerEx.e("AD.Loader.Facebook", e);
            }
            return null;
        }

        @Override
        public ViewGroup getCustomAdContainer() {
            // Once this has been called, prepare registers this layout instead of the passed view,
            // and the options view is added to it.
            adLayout = new NativeAdLayout(mAdContext.getContext());
            return adLayout;
        }

        @Override
        public void prepare(View view, FrameLayout.LayoutParams optionsLayoutParams) {
            if (nativeAd == null) {
                return;
            }
            try {
                if (adLayout != null) {
                    // mediaView and iconView are null unless getAdMediaView and getAdIconView ran
                    // before prepare.
                    nativeAd.registerViewForInteraction(adLayout, mediaView, iconView);
                } else {
                    nativeAd.registerViewForInteraction(view, mediaView, iconView);
                }
                // The options view is added after registration. A failure anywhere in this block
                // is only logged.
                addOptionsView(view, optionsLayoutParams);
            } catch (Exception e) {
                LoggerEx.e("AD.Loader.Facebook", e);
            }
        }

        @Override
        public void prepare(View view, List<View> clickables, FrameLayout.LayoutParams optionsLayoutParams) {
            if (nativeAd == null) {
                return;
            }
            try {
                if (adLayout != null) {
                    // Same as the other prepare, except that the clickables list is passed to the
                    // SDK with the registration.
                    nativeAd.registerViewForInteraction(adLayout, mediaView, iconView, clickables);
                } else {
                    nativeAd.registerViewForInteraction(view,  mediaView, iconView, clickables);
                }
                addOptionsView(view, optionsLayoutParams);
            } catch (Exception e) {
                LoggerEx.e("AD.Loader.Facebook", e);
            }
        }

        @Override
        public void destroy() {
            // nativeAd is nulled below, so a second call returns here without touching the views.
            if (nativeAd == null) {
                return;
            }
            if (nativeAd != null) {
                // The ad's views are unregistered before the ad is destroyed.
                nativeAd.unregisterView();
                nativeAd.destroy();
                nativeAd = null;
            }
            if (mediaView != null) {
                mediaView.setListener(null);
                mediaView.destroy();
                mediaView = null;
            }
            if (iconView != null) {
                iconView.destroy();
                iconView = null;
            }
            adLayout = null;
        }

        /**
         * The options view goes into adLayout once getCustomAdContainer has run, otherwise into
         * the registered view itself.
         */
        private void addOptionsView(View rootView, FrameLayout.LayoutParams optionsLayoutParams) {
            AdOptionsView adOptionsView = new AdOptionsView(rootView.getContext(), nativeAd, adLayout);
            if (optionsLayoutParams == null) {
                // With no params given, the options view wraps its content and sits at the top-end
                // corner.
                optionsLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                optionsLayoutParams.gravity = Gravity.TOP | Gravity.END;
            }
            if (optionsLayoutParams.height > 0) {
                float density = mAdContext.getContext().getResources().getDisplayMetrics().density;
                // Converts the pixel height to dp and rounds it. For example, 45 px at density 2.0
                // gives 22.5 + 0.5, which truncates to 23. A height of 0 or a negative constant
                // such as WRAP_CONTENT leaves the SDK's default size.
                int iconSize = (int) ((optionsLayoutParams.height / density) + 0.5f);
                adOptionsView.setIconSizeDp(iconSize);
            }
            // Without adLayout, rootView must be a ViewGroup. Otherwise the cast throws, and the
            // calling prepare catches and logs the exception.
            ViewGroup container = adLayout != null ? adLayout : (ViewGroup) rootView;
            container.addView(adOptionsView, optionsLayoutParams);
        }
    }
}
