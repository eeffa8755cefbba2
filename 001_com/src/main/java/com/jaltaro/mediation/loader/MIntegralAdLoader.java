/*
 * Loads one native ad at a time for placements with the "mv" prefix, on a dedicated worker thread,
 * and wraps the returned campaign for the mediation layer. doStartLoad posts the AdInfo to
 * loadHandler. handleMessage initializes the SDK, builds a new MtgNativeHandler in the shared
 * nativeHandler field, attaches a NativeAdListenerWrapper and calls load. The listener turns the
 * result into an AdWrapper through notifyAdLoaded, or into an AdException through notifyAdError.
 * The constructor creates the worker thread and release quits it, and after release new load
 * requests are dropped.
 */
package com.jaltaro.mediation.loader;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.mintegral.msdk.nativex.view.MTGMediaView;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.Frame;
import com.mintegral.msdk.out.MtgNativeHandler;
import com.mintegral.msdk.out.NativeListener.NativeAdListener;
import com.mintegral.msdk.out.NativeListener.NativeTrackingListener;
import com.san.ads.CustomNativeAd;
import com.jaltaro.mediation.helper.MIntegralHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MIntegralAdLoader extends MIntegralBaseAdLoader {

    private static final String TAG = "AD.Loader.Mv";
    public static final String PREFIX_MINTEGRAL = "mv";
    /**
     * One hour in milliseconds (60 × 60 × 1000 = 3,600,000). This is only the default passed to
     * getExpiredDuration in the constructor.
     */
    public static final long EXPIRED_DURATION = 60 * 60 * 1000L;

    private HandlerThread workerThread;
    private MIntegralLoadHandler loadHandler;
    /**
     * Replaced on every load. Each wrapper keeps the handler that was current when it loaded.
     */
    private MtgNativeHandler nativeHandler;

    private long expiredDuration = EXPIRED_DURATION;
    /**
     * Adapts a Campaign to CustomNativeAd: the text and URL getters read straight from the
     * campaign, and the registration calls go through the captured handler.
     */
    private class MIntegralNativeWrapper extends CustomNativeAd {

        Campaign campaign;
        MTGMediaView mediaView;
        MtgNativeHandler nativeHandler = MIntegralAdLoader.this.nativeHandler;

        public MIntegralNativeWrapper(Campaign campaign) {
            this.campaign = campaign;
        }

        @Override
        public Campaign getNativeAd() {
            return this.campaign;
        }

        @Override
        public String getTitle() {
            return campaign.getAppName();
        }

        @Override
        public String getContent() {
            return campaign.getAppDesc();
        }

        @Override
        public String getIconUrl() {
            return campaign.getIconUrl();
        }

        @Override
        public String getPosterUrl() {
            return campaign.getImageUrl();
        }

        @Override
        public String getCallToAction() {
            return campaign.getAdCall();
        }

        /**
         * Each call builds a new view and overwrites mediaView, so destroy only reaches the most
         * recent one. It returns null if building the view throws.
         */
        @Override
        public View getAdMediaView(Object... params) {
            try {
                mediaView = new MTGMediaView(mAdContext.getContext());
                mediaView.setIsAllowFullScreen(true);
                mediaView.setNativeAd(campaign);
                return mediaView;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void prepare(View view, FrameLayout.LayoutParams layoutParams) {
            // Registration does nothing without the handler that loaded the campaign.
            if(nativeHandler != null) {
                nativeHandler.registerView(view, campaign);
            }
        }

        @Override
        public void prepare(View view, List<View> clickViews, FrameLayout.LayoutParams layoutParams) {
            if(nativeHandler != null) {
                nativeHandler.registerView(view, clickViews, campaign);
            }
        }

        @Override
        public void destroy() {
            if(null != mediaView) {
                mediaView.destory();
                mediaView = null;
            }
        }
    }

    private class MIntegralLoadHandler extends Handler {
        MIntegralLoadHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the worker thread. The "st" time stored here is what the listener subtracts to
         * log load durations.
         */
        @Override
        public void handleMessage(Message message) {
            try {
                if (message == null || message.obj == null) {
                    return;
                }
                AdInfo adInfo = (AdInfo) message.obj;
                adInfo.putExtra("st", System.currentTimeMillis());

                LoggerEx.d(TAG, "doStartLoad() "+ adInfo.mPlacementId);

                MIntegralHelper.initialize(mAdContext.getContext());

                Map<String, Object> properties = MtgNativeHandler.getNativeProperties(getRealPlacementId(adInfo.mPlacementId), getUnitId(adInfo.mPlacementId));
                // Asks the SDK for one campaign, and onAdLoaded only uses the first entry of the
                // list.
                properties.put("ad_num", 1);

                // The shared field must be replaced before setupListeners, which attaches the
                // listeners to this field, and load is called last so its callbacks reach them.
                nativeHandler = new MtgNativeHandler(properties, mAdContext.getContext());
                setupListeners(adInfo);
                nativeHandler.load();
                // A true "lfb" extra adds a backload event for this source.
                if (adInfo.getBooleanExtra("lfb", false)) {
                    insertBackloadEvent(PREFIX_MINTEGRAL);
                }
            } catch (Throwable e) {
                LoggerEx.d(TAG, "doStartLoad() error" + e.getMessage());
            }
        }
    }

    /**
     * One instance per load, bound to its AdInfo. mCampaign keeps the loaded campaign so later
     * impressions can report it.
     */
    private class NativeAdListenerWrapper implements NativeAdListener {

        public AdInfo mAdInfo;
        private Campaign mCampaign;

        public  NativeAdListenerWrapper(AdInfo adInfo) {
            this.mAdInfo = adInfo;
        }


        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            // Example: with "st" at 1,000 and the clock at 1,450, the logged cost is 450 ms. If
            // "st" is missing, the default of 0 makes the cost equal the current clock.
            long realCost = System.currentTimeMillis()-mAdInfo.getLongExtra("st", 0L);
            LoggerEx.d(TAG, "onNativeAdLoaded() "+ mAdInfo.mPlacementId + ", duration: " + realCost);
            // A null or empty list is a no-fill, as the SDK's EXCEPTION_RETURN_EMPTY.
            if (list != null && list.size() > 0) {
                mCampaign = list.get(0);
            } else {
                notifyAdError(mAdInfo, new AdException(1001));
                return;
            }
            List<AdWrapper> adWrappers = new ArrayList<>();
            MIntegralNativeWrapper nativeWrapper = new MIntegralNativeWrapper(mCampaign);
            // Both the wrapper's handler and the "nativeHandler" extra read the field when this
            // callback runs, so a load started in the meantime would supply its newer handler.
            AdWrapper adWrapper = new AdWrapper(mAdInfo, expiredDuration, nativeWrapper, getAdKeyword(mCampaign));
            adWrapper.putExtra("nativeHandler", nativeHandler);
            adWrappers.add(adWrapper);
            notifyAdLoaded(mAdInfo, adWrappers);
        }

        @Override
        public void onAdLoadError(String reason) {
            AdException exception = null;
            // A null or empty reason gets code 1 directly and never reaches parseMVError's string
            // switch.
            if(TextUtils.isEmpty(reason)) {
                exception = new AdException(1, "unknown error");
            } else {
                exception = MIntegralHelper.parseMVError(reason);
            }
            long realCost = System.currentTimeMillis()-mAdInfo.getLongExtra("st", 0L);
            LoggerEx.d(TAG, "onNativeLoadError() " + mAdInfo.mPlacementId +  " error: " + reason + ", duration: " + realCost);
            notifyAdError(mAdInfo, exception);
        }

        @Override
        public void onAdClick(Campaign campaign) {
            LoggerEx.d(TAG, "onAdClick");
            notifyAdClicked(campaign);
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
        }

        /**
         * Reports mCampaign, which stays null if onAdLoaded never stored a campaign.
         */
        @Override
        public void onLoggingImpression(int i) {
            LoggerEx.d(TAG, "onLoggingImpression() " + mAdInfo.getId() + " show");
            notifyAdImpression(mCampaign);
        }
    }

    /**
     * The backload limits are 40 per hour and 300 per day. The worker thread is started here so
     * that doStartLoad can post messages right away.
     */
    public MIntegralAdLoader(AdContext adContext) {
        super(adContext);

        this.expiredDuration = getExpiredDuration(PREFIX_MINTEGRAL, EXPIRED_DURATION);
        mMaxBackloadCountHour = 40;
        mMaxBackloadCountDay = 300;
        sourceId = PREFIX_MINTEGRAL;
        initBackloadConfig(PREFIX_MINTEGRAL);
        ensureWorkerThread();
    }

    /**
     * Nulling loadHandler makes later doStartLoad calls drop their messages. Only the most recent
     * native handler is released, and the field keeps its reference.
     */
    private void releaseResources() {
        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
            loadHandler = null;
        }
        if (nativeHandler != null) {
            nativeHandler.release();
        }
    }

    private void ensureWorkerThread() {
        if (workerThread == null) {
            workerThread = new HandlerThread("AD.Loader.Mv");
            workerThread.start();
            loadHandler = new MIntegralLoadHandler(workerThread.getLooper());
        }
    }

    /**
     * Requires nativeHandler to be set first. Every tracking callback is empty, and
     * onInterceptDefaultLoadingDialog returns false.
     */
    private void setupListeners(AdInfo adInfo) {
        NativeAdListenerWrapper listener = new NativeAdListenerWrapper(adInfo);

        nativeHandler.setAdListener(listener);
        nativeHandler.setTrackingListener(new NativeTrackingListener() {


            @Override
            public void onStartRedirection(Campaign campaign, String s) {

            }

            @Override
            public void onRedirectionFailed(Campaign campaign, String s) {

            }

            @Override
            public void onFinishRedirection(Campaign campaign, String s) {

            }

            @Override
            public void onDownloadStart(Campaign campaign) {

            }

            @Override
            public void onDownloadProgress(int progress) {

            }

            @Override
            public boolean onInterceptDefaultLoadingDialog() {
                return false;
            }

            @Override
            public void onShowLoading(Campaign campaign) {

            }

            @Override
            public void onDismissLoading(Campaign campaign) {

            }

            @Override
            public void onDownloadFinish(Campaign campaign) {

            }
        });
    }

    /**
     * Checks run in this order: a missing or different prefix gives 9003, a forbidden feature
     * gives 9001, and a recorded no-fill gives 1001. Only an "mv" AdInfo that passes all three
     * reaches the base check.
     */
    @Override
    public int isSupport(AdInfo adInfo) {
        if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix) || !adInfo.mPrefix.equals(PREFIX_MINTEGRAL)) {
            return 9003;
        }
        if (FeaturesManager.isFeatureForbid(PREFIX_MINTEGRAL)) {
            return 9001;
        }
        if (hasNoFillError(adInfo)) {
            return 1001;
        }
        return super.isSupport(adInfo);
    }

    /**
     * A no-fill is reported at once without touching the worker thread. If loadHandler is null
     * after release, the message is dropped and no callback follows.
     */
    @Override
    protected void doStartLoad(AdInfo adInfo) {
        if (hasNoFillError(adInfo)) {
            notifyAdError(adInfo, new AdException(1001));
        } else {
            Message message = Message.obtain();
            message.obj = adInfo;
            if (loadHandler != null) {
                loadHandler.sendMessage(message);
            }
        }
    }

    /**
     * The base release runs first, and then the worker thread is quit and the latest native
     * handler is released.
     */
    @Override
    public void release() {
        super.release();
        releaseResources();
    }

}
