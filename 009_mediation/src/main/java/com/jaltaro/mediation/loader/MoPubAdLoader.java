/*
 * Loads MoPub native ads for the mediation framework through a private handler thread. doStartLoad
 * posts the AdInfo to that thread. The handler stamps the start time and, from a UI task, asks
 * MopubHelper to initialize the SDK. On success, loadAd builds a MoPubNative with a static
 * renderer and any adapter renderers found by reflection, then requests the ad. The load callback
 * wraps the single returned ad in an AdWrapper with this loader's expiry and hands it to
 * notifyAdLoaded, and impression and click events are forwarded afterwards. Backload-limited
 * requests are counted against hourly and daily caps, and release stops the thread.
 */
package com.jaltaro.mediation.loader;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;
import com.san.ads.CustomNativeAd;
import com.jaltaro.mediation.helper.MopubHelper;
import com.ushareit.ads.ContextUtils;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.common.tasks.TaskHelper;
import com.ushareit.ads.common.utils.BasePackageUtils;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.innerapi.SanAdInnerProxy;
import com.ushareit.ads.logger.LoggerEx;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoPubAdLoader extends MopubBaseAdLoader {

    /**
     * Default expiry in milliseconds, replaced in the constructor by getExpiredDuration for the
     * "mopub" prefix when that returns another value.
     */
    public static final long EXPIRED_DURATION = 13500000L;
    public static final String PREFIX_MOPUB = "mopub";

    private long expiredDuration = EXPIRED_DURATION;
    private AdContext adContext;
    private HandlerThread handlerThread;
    private MopubLoadHandler loadHandler;
    /**
     * Read once at construction and sent with every request as the keyword "k_gp:yes" or
     * "k_gp:no".
     */
    private boolean isGooglePlayInstall = false;

    public MoPubAdLoader(AdContext context) {
        super(context);
        this.adContext = context;
        expiredDuration = getExpiredDuration(PREFIX_MOPUB, EXPIRED_DURATION);
        // The hourly and daily backload limits are assigned before initBackloadConfig runs for the
        // same prefix.
        mMaxBackloadCountHour = 70;
        mMaxBackloadCountDay = 500;
        sourceId = PREFIX_MOPUB;
        initBackloadConfig(PREFIX_MOPUB);
        ensureHandlerThread();
        isGooglePlayInstall = BasePackageUtils.isInstallFromGP(ContextUtils.getAplContext(), ContextUtils.getAplContext().getPackageName());
    }

    /**
     * Creates the thread and its handler only if none exists; only the constructor calls this, so
     * after release no new thread is started.
     */
    private void ensureHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("AD.Loader.MoPub");
            handlerThread.start();
            loadHandler = new MopubLoadHandler(handlerThread.getLooper());
        }
    }

    private void releaseHandlerThread() {
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
            loadHandler = null;
        }
    }

    /**
     * Each request gets its own MoPubNative and listener wrapper, so callbacks know which AdInfo
     * they belong to. The static renderer is always registered first, then the optional adapter
     * renderers.
     */
    private MoPubNative createNativeAd(AdInfo info) {
        LoggerEx.d("AD.Loader.MoPub", "createNativeAd() " + info.mPlacementId);
        MoPubNative nativeAd = new MoPubNative(adContext.getContext(), info.mPlacementId,
                new MoPubNativeNetworkListenerWrapper(info));
        ViewBinder viewBinder = new ViewBinder.Builder(0).build();
        MoPubStaticNativeAdRenderer basicNativeAdRender = new MoPubStaticNativeAdRenderer(viewBinder);
        nativeAd.registerAdRenderer(basicNativeAdRender);
        registerGooglePlayRenderer(nativeAd);
        registerFacebookRenderer(nativeAd);
        registerSanRenderer(nativeAd);

        return nativeAd;
    }

    //GooglePlayServicesAdRenderer, registered only if the admob adapter is present
    private void registerGooglePlayRenderer(MoPubNative nativeAd){
        try{
            Class rendererClazz = Class.forName("com.mopub.nativeads.GooglePlayServicesAdRenderer");
            Class binderClazz = Class.forName("com.mopub.nativeads.GooglePlayServicesViewBinder");
            Class builderClazz = Class.forName("com.mopub.nativeads.GooglePlayServicesViewBinder$Builder");
            Constructor constructor = builderClazz.getConstructor(int.class);
            Object binderBuilder = constructor.newInstance(0);
            Method method = builderClazz.getDeclaredMethod("build");
            Object binder = method.invoke(binderBuilder);
            constructor = rendererClazz.getConstructor(binderClazz);
            Object renderer = constructor.newInstance(binder);
            nativeAd.registerAdRenderer((MoPubAdRenderer) renderer);
        }catch (Exception e){
            LoggerEx.v("AD.Loader.MoPub", "no admob mediation");
        }
    }
    //FacebookAdRenderer, registered only if the facebook adapter is present
    private void registerFacebookRenderer(MoPubNative nativeAd){
        try{
            Class binderBuilderClazz = Class.forName("com.mopub.nativeads.FacebookAdRenderer$FacebookViewBinder$Builder");
            Class facebookViewBinderClazz = Class.forName("com.mopub.nativeads.FacebookAdRenderer$FacebookViewBinder");

            Constructor constructor = binderBuilderClazz.getConstructor(int.class);
            Object binderBuilder = constructor.newInstance(0);
            Method method = binderBuilderClazz.getDeclaredMethod("build");
            Object binder = method.invoke(binderBuilder);

            Class rendererClazz = Class.forName("com.mopub.nativeads.FacebookAdRenderer");
            constructor = rendererClazz.getConstructor(facebookViewBinderClazz);
            Object renderer = constructor.newInstance(binder);

            Map<String, Object> facebookLocalExtras = new HashMap();
            facebookLocalExtras.put("native_banner", true);

            nativeAd.setLocalExtras(facebookLocalExtras);
            nativeAd.registerAdRenderer((MoPubAdRenderer) renderer);
        }catch (Exception e){
            LoggerEx.v("AD.Loader.MoPub", "no fb mediation");
        }
    }
    //SanAdRender, registered only if the san adapter is present
    private void registerSanRenderer(MoPubNative nativeAd){
        try{
            Class binderBuilderClazz = Class.forName("com.mopub.nativeads.SanAdRender$SanViewBinder$Builder");
            Class sanViewBinderClazz = Class.forName("com.mopub.nativeads.SanAdRender$SanViewBinder");

            Constructor constructor = binderBuilderClazz.getConstructor(int.class);
            Object binderBuilder = constructor.newInstance(0);
            Method method = binderBuilderClazz.getDeclaredMethod("build");
            Object binder = method.invoke(binderBuilder);

            Class rendererClazz = Class.forName("com.mopub.nativeads.SanAdRender");
            constructor = rendererClazz.getConstructor(sanViewBinderClazz);
            Object renderer = constructor.newInstance(binder);

            nativeAd.registerAdRenderer((MoPubAdRenderer) renderer);
        }catch (Exception e){
            LoggerEx.v("AD.Loader.MoPub", "no fb mediation");
        }
    }

    private class MoPubNativeNetworkListenerWrapper implements MoPubNative.MoPubNativeNetworkListener {
        private AdInfo adInfo;

        public MoPubNativeNetworkListenerWrapper(AdInfo adInfo) {
            this.adInfo = adInfo;
        }

        @Override
        public void onNativeLoad(NativeAd nativeAd) {
            // A null ad is reported as AdException code 1 instead of being wrapped.
            if (nativeAd == null) {
                AdException exception = new AdException(1,"loaded ads are empty");
                notifyAdError(adInfo, exception);
                return;
            }
            // Measures from the "st" extra set by MopubLoadHandler; without it, the default of 0
            // makes this the full epoch time, which only affects the log.
            long loadTime = System.currentTimeMillis() - adInfo.getLongExtra("st", 0L);
            ArrayList adWrapperList = new ArrayList();
            BaseNativeAd baseNativeAd = nativeAd.getBaseNativeAd();

            MoPubNativeWrapper nativeWrapper = new MoPubNativeWrapper(baseNativeAd);
            adWrapperList.add(new AdWrapper(adInfo, expiredDuration, nativeWrapper, getAdKeyword(baseNativeAd)));

            // Impression and click events pass the BaseNativeAd itself, not the
            // MoPubNativeWrapper, to notifyAdImpression and notifyAdClicked.
            MoPubNativeAdListener moPubNativeAdListener = new MoPubNativeAdListener(adInfo, baseNativeAd);
            nativeAd.setMoPubNativeEventListener(moPubNativeAdListener);
            LoggerEx.d("AD.Loader.MoPub", "onAdLoaded() " + adInfo.mPlacementId + ", duration: " + loadTime);
            notifyAdLoaded(adInfo, adWrapperList);
        }

        @Override
        public void onNativeFail(NativeErrorCode errorCode) {
            // Failures go through reportError along with this loader, instead of calling
            // notifyAdError directly.
            reportError(MoPubAdLoader.this,adInfo,errorCode);
        }
    }

    private class MoPubNativeAdListener implements NativeAd.MoPubNativeEventListener {
        private AdInfo adInfo;
        private Object nativeAd;

        public MoPubNativeAdListener(AdInfo adInfo, Object nativeAd) {
            this.adInfo = adInfo;
            this.nativeAd = nativeAd;
        }

        @Override
        public void onImpression(View view) {
            notifyAdImpression(nativeAd);
            LoggerEx.d("AD.Loader.MoPub", "onImpression() " + adInfo.getId() + " impression");
        }

        @Override
        public void onClick(View view) {
            notifyAdClicked(nativeAd);
            LoggerEx.d("AD.Loader.MoPub", "onAdClicked() " + adInfo.getId() + " clicked");
        }
    }

    /**
     * Adapts a MoPub ad to CustomNativeAd. Text and image getters return values only for
     * StaticNativeAd and return "" for any other ad type.
     */
    private class MoPubNativeWrapper extends CustomNativeAd {
        BaseNativeAd baseNativeAd;
        StaticNativeAd staticNativeAd;

        public MoPubNativeWrapper(BaseNativeAd nativeAd) {
            this.baseNativeAd = nativeAd;
            if(nativeAd instanceof StaticNativeAd){
                this.staticNativeAd = (StaticNativeAd) nativeAd;
            }
        }

        @Override
        public BaseNativeAd getNativeAd() {
            return this.baseNativeAd;
        }

        @Override
        public String getTitle() {
            return staticNativeAd != null?staticNativeAd.getTitle():"";
        }

        @Override
        public String getContent() {
            return staticNativeAd != null? staticNativeAd.getText():"";
        }

        @Override
        public String getIconUrl() {
            return staticNativeAd != null?staticNativeAd.getIconImageUrl():"";
        }

        @Override
        public String getPosterUrl() {
            return staticNativeAd != null?staticNativeAd.getMainImageUrl():"";
        }

        @Override
        public String getCallToAction() {
            return staticNativeAd != null?staticNativeAd.getCallToAction():"";
        }

        /**
         * Layout params and the clickable view list are ignored; the whole target view is passed
         * to MoPub's prepare, and nothing happens after destroy or with a null view.
         */
        @Override
        public void prepare(View targetView, FrameLayout.LayoutParams layoutParams) {
            if (targetView == null) {
                return;
            }
            if (baseNativeAd != null) {
                baseNativeAd.prepare(targetView);
            }
        }

        @Override
        public void prepare(View targetView, List<View> clickableViews, FrameLayout.LayoutParams layoutParams) {
            prepare(targetView,layoutParams);
        }

        @Override
        public void destroy() {
            // Nulling the field makes a second destroy a no-op and turns later prepare calls into
            // no-ops.
            if(baseNativeAd != null){
                baseNativeAd.destroy();
                baseNativeAd = null;
            }
        }
    }


    /**
     * Runs on the loader's HandlerThread, and each message carries one AdInfo.
     */
    class MopubLoadHandler extends Handler {

        MopubLoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null || msg.obj == null) {
                return;
            }

            final AdInfo adInfo = (AdInfo) msg.obj;
            //load start time, used for the duration log
            adInfo.putExtra("st", System.currentTimeMillis());

            LoggerEx.d("AD.Loader.MoPub", "doStartLoad() " + adInfo.mPlacementId);

            final String curPlacementId = adInfo.mPlacementId;
            // SDK start-up is requested from a UI task with the top running activity and this
            // placement id as the SDK app id. If the SDK is already up, onInitSucceed runs
            // immediately inside that call; otherwise it runs from the SDK's finish callback.
            TaskHelper.exec(new TaskHelper.UITask() {
                @Override
                public void callback(Exception e) {
                    MopubHelper.initialize(SanAdInnerProxy.getRunningTopActivity(), curPlacementId, new MopubHelper.MopubInitializationListener() {
                        @Override
                        public void onInitSucceed() {
                            loadAd(adInfo);
                        }

                        @Override
                        public void onInitFailed() {
                            // Only when MopubHelper could not find an Activity does this request
                            // fail with code 9011.
                            notifyAdError(adInfo, new AdException(9011));
                        }
                    });
                }
            });
        }

        final void loadAd(AdInfo adInfo){
            // A request flagged "lfb" is rejected with code 9007 once the backload count is
            // exceeded, before any MoPubNative is created.
            if(adInfo.getBooleanExtra("lfb", false) && hasExceedBackloadCount(PREFIX_MOPUB)){
                notifyAdError(adInfo, new AdException(9007));
                return;
            }
            MoPubNative nativeAd = createNativeAd(adInfo);
            EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT, RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.STAR_RATING);
            // Requests title, text, call to action, main image, icon and star rating, plus the
            // install-source keyword.
            RequestParameters requestParameters = new RequestParameters.Builder().desiredAssets(desiredAssets)
                    .keywords("k_gp:" + (isGooglePlayInstall ? "yes":"no")).build();
            nativeAd.makeRequest(requestParameters);
            LoggerEx.d("AD.Loader.MoPub", "doStartLoad ...");
            // The backload event is recorded only after the request is sent, and only for "lfb"
            // requests.
            if(adInfo.getBooleanExtra("lfb", false)){
                insertBackloadEvent(PREFIX_MOPUB);
            }
        }
    }

    @Override
    public int isSupport(AdInfo adInfo) {
        // Checks run in this order: the API level (9002), then the prefix, which must start with
        // "mopub" (9003 otherwise, including a null AdInfo), then the feature switch (9001), then
        // the no-fill state (1001), and finally the base class check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return 9002;
        } else if (adInfo != null && !TextUtils.isEmpty(adInfo.mPrefix)
                && adInfo.mPrefix.startsWith(PREFIX_MOPUB)) {
            if(FeaturesManager.isFeatureForbid(PREFIX_MOPUB)){
                return 9001;
            }
            if(hasNoFillError(adInfo)){
                return 1001;
            }
            return super.isSupport(adInfo);
        } else {
            return 9003;
        }
    }

    @Override
    protected void doStartLoad(final AdInfo adInfo) {
        // The no-fill state is checked again here, so a request with a no-fill error fails with
        // code 1001 without being queued.
        if(hasNoFillError(adInfo)){
            notifyAdError(adInfo, new AdException(1001));
            return;
        }

        Message msg = Message.obtain();
        msg.obj = adInfo;
        // After release the handler is null, so the message is dropped and no error is reported
        // for this AdInfo.
        if (loadHandler != null) {
            loadHandler.sendMessage(msg);
        }
    }

    @Override
    public void release() {
        super.release();
        // Quitting the thread's looper discards any load messages still pending.
        releaseHandlerThread();
    }
}
