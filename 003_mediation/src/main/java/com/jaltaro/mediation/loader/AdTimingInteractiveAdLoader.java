/*
 * Loads one interactive banner view through the OkSpin SDK for ad entries whose prefix is exactly
 * the interactive prefix. isSupport screens the entry. doStartLoad then stamps the start time and
 * installs a listener bound to that entry. If the SDK is not yet initialized, it initializes it
 * and the onInitSuccess callback requests the banner; otherwise it requests the banner at once.
 * When the banner is ready, the listener wraps the SDK's view and hands a single one-hour
 * AdWrapper to notifyAdLoaded, while SDK errors become AdException code 1. The listener keeps that
 * wrapper so a later click reports the same view.
 */
package com.jaltaro.mediation.loader;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.okspin.sdk.OkSpin;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.IBannerAdWrapper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.innerapi.AdSourceInitializeHelper;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;

public class AdTimingInteractiveAdLoader extends AdTimingBaseAdLoader {
    public static final String PREFIX_ADTIMING_INTERACTIVE = "adtimingbanner-interactive";
    public static final String PREFIX_ADTIMING = "adtiming";
    // 插页广告1小时缓存
    public static final long EXPIRED_DURATION = 60 * 60 * 1000;
    protected AdContext adContext;

    /**
     * Tags this loader with the interactive prefix as both its source id and unified network id,
     * and caps each load at one ad.
     */
    public AdTimingInteractiveAdLoader(AdContext adContext) {
        super(adContext);
        this.adContext = adContext;
        sourceId = PREFIX_ADTIMING_INTERACTIVE;
        ID_NETWORK_UNIFIED = PREFIX_ADTIMING_INTERACTIVE;
        mMaxAdCount = 1;
    }

    /**
     * Builds a new listener around the given entry and hands it to the SDK, so the ready, click
     * and error callbacks that follow report against this entry.
     */
    private void registerAdListener(AdInfo ai) {
        // 注册相应广告 placement id 的加载回调
        OkSpin.setListener(new OkSpinAdListenerWrapper(ai));
    }

    /**
     * The checks run in a fixed order and the first failure returns its own code: API level, then
     * an exact prefix match, then the feature switch, then an earlier no-fill for this entry. Only
     * an entry that passes all four reaches the base class check. A prefix such as
     * "adtimingbanner-interactive-2" fails the equals test and returns 9003.
     */
    @Override
    public int isSupport(AdInfo adInfo) {
        // AdTiming requires API level 16 or higher
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return 9002;
        }

        if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix) || !adInfo.mPrefix.equals(PREFIX_ADTIMING_INTERACTIVE)) {
            return 9003;
        }

        if (FeaturesManager.isFeatureForbid(PREFIX_ADTIMING_INTERACTIVE)) {
            return 9001;
        }
        if (hasNoFillError(adInfo)) {
            return 1001;
        }

        return super.isSupport(adInfo);
    }

    @Override
    protected void doStartLoad(final AdInfo adInfo) {
        LoggerEx.d("AD.Loader.AdTimingItr", "doStartLoad:" + adInfo.mPlacementId);
        if (hasNoFillError(adInfo)) {
            notifyAdError(adInfo, new AdException(1001));
            return;
        }

        // The start time is stored before any request so that both the ready and error callbacks
        // can compute a duration from it.
        adInfo.putExtra("st", System.currentTimeMillis());
        // 注册请求广告回调
        registerAdListener(adInfo);
        // 初始化sdk
        if (!OkSpin.isInit()) {
            // Before init, the banner request is sent from onInitSuccess, so the listener has to be
            // registered before initSDK runs.
            String okspinKey = AdSourceInitializeHelper.getAdSourceAppKey(adContext.getContext(), "AdTiming");
            // With no app key the load fails with code 9011 and neither initSDK nor loadBanner
            // runs, though the listener installed above stays registered.
            if (TextUtils.isEmpty(okspinKey)) {
                LoggerEx.d("AD.Loader.AdTimingItr", "initializeAdTimingAd return: fetch app key fail!");
                notifyAdError(adInfo, new AdException(9011));
                return;
            }
            OkSpin.initSDK(okspinKey);
        } else {
            // The SDK is already initialized, so the banner is requested here instead of from
            // onInitSuccess.
            OkSpin.loadBanner(adInfo.mPlacementId);
        }
    }

    private class OkSpinAdListenerWrapper implements OkSpin.AdListener {
        AdInfo adInfo;
        AdTimingInteractiveWrapper wrapper;

        public OkSpinAdListenerWrapper(AdInfo adInfo) {
            this.adInfo = adInfo;
        }

        @Override
        public void onInitSuccess() {
            LoggerEx.d("AD.Loader.AdTimingItr", "AdTiming initSuccess");
            OkSpin.loadBanner(adInfo.mPlacementId);
        }

        @Override
        public void onBannerReady(String placementId) {
            if (adInfo == null) {
                return;
            }
            // Load time in ms: with st 1000 and now 3500 this gives 2500.
            long d = System.currentTimeMillis()
                    - adInfo.getLongExtra("st", 0L);
            LoggerEx.d("AD.Loader.AdTimingItr", "#onInteractiveAdLoaded " + adInfo.mPlacementId + ", duration: " + d);
            // When the SDK does not report the placement as ready, the callback ends without
            // notifying either a load or an error.
            if (OkSpin.isReady(placementId)) {
                // Return ad view
                View adView = OkSpin.showBanner(placementId);
                // Stored in the field so onBannerClick can report this same view.
                wrapper = new AdTimingInteractiveWrapper(placementId, adView);
                List<AdWrapper> adList = new ArrayList<>();
                // This is the one ad of this load. It expires after EXPIRED_DURATION, 3,600,000
                // ms, and is tagged with the keyword the base class derives from the placement id.
                adList.add(new AdWrapper(adInfo, EXPIRED_DURATION, wrapper,
                        getAdKeyword(adInfo.mPlacementId)));
                notifyAdLoaded(adInfo, adList);
            }
        }

        @Override
        public void onBannerClick(String unitId) {
            LoggerEx.d("AD.Loader.AdTimingItr", "onInteractiveAdClicked() " + adInfo.getId() + " clicked");
            // A click that arrives before any banner was ready finds wrapper null and is only
            // logged.
            if (wrapper != null) {
                notifyAdClicked(wrapper.getAdView());
            }
        }

        @Override
        public void onInteractiveOpen(String unitId) {
            LoggerEx.d("AD.Loader.AdTimingItr", "onInteractiveOpen() " + adInfo.getId() + " open");
        }

        @Override
        public void onInteractiveClose(String unitId) {
            LoggerEx.d("AD.Loader.AdTimingItr", "onInteractiveClose() " + adInfo.getId() + " close");
        }

        @Override
        public void onError(String errMsg) {
            LoggerEx.d("AD.Loader.AdTimingItr", "onInteractive ad failed to load with error: " + errMsg);

            AdException adException;
            // A null or empty message becomes "unknown error" and the code is 1 in both cases, so
            // failures differ only by message.
            if (TextUtils.isEmpty(errMsg)) {
                adException = new AdException(1, "unknown error");
            } else {
                adException = new AdException(1, errMsg);
            }
            long d = System.currentTimeMillis() - adInfo.getLongExtra("st", 0L);
            LoggerEx.d("AD.Loader.AdTimingItr", "onLoadFailed() " + adInfo.mPlacementId + " error: " + adException.getMessage() + ", duration: " + d);
            notifyAdError(adInfo, adException);
        }
    }

    /**
     * Pairs a placement id with the banner view the SDK returned for it, and getAdView hands back
     * that view unchanged.
     */
    public class AdTimingInteractiveWrapper implements IBannerAdWrapper {
        public String placementId;
        public View bannerView;

        AdTimingInteractiveWrapper(String placementId, View view) {
            this.placementId = placementId;
            this.bannerView = view;
        }

        @Override
        public View getAdView() {
            return bannerView;
        }

        @Override
        public void destroy() {

        }
    }
}
