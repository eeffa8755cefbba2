/*
 * Loads one AdTiming native ad per request for placements whose prefix is exactly "adtiming".
 * doStartLoad rejects placements with a recorded no-fill, then on a UI task starts SDK
 * initialization and builds a NativeAd on the running top Activity. A per-request listener wrapper
 * turns SDK callbacks into loaded, impression, error and click notifications. The loader keeps
 * only the latest NativeAd, which release destroys.
 */
package com.jaltaro.mediation.loader;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.adtiming.mediationsdk.nativead.NativeAd;
import com.adtiming.mediationsdk.nativead.NativeAdListener;
import com.jaltaro.mediation.helper.AdTimingHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.common.tasks.TaskHelper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.innerapi.SanAdInnerProxy;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;

public class AdTimingAdLoader extends AdTimingBaseAdLoader {

    public static final String PREFIX_ADTIMING = "adtiming";

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour; passed with the prefix to getExpiredDuration, whose
     * result becomes the lifetime of each loaded AdWrapper.
     */
    public static final long EXPIRED_DURATION = 60 * 60 * 1000L;

    private long expiredDuration = EXPIRED_DURATION;
    private NativeAd nativeAd;

    public AdTimingAdLoader(AdContext context) {
        super(context);

        this.expiredDuration = getExpiredDuration(PREFIX_ADTIMING, EXPIRED_DURATION);
        sourceId = PREFIX_ADTIMING;

        initBackloadConfig(PREFIX_ADTIMING);
    }

    @Override
    public int isSupport(AdInfo adInfo) {
        // Checks run in order and the first that fails returns its code; exact equality means
        // banner prefixes such as "adtimingbanner" are not taken here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return 9002;
        } else if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix) || !adInfo.mPrefix.equals(PREFIX_ADTIMING)) {
            return 9003;
        } else if (FeaturesManager.isFeatureForbid(PREFIX_ADTIMING)) {
            return 9001;
        } else if (hasNoFillError(adInfo)) {
            return 1001;
        }

        return super.isSupport(adInfo);
    }

    @Override
    protected void doStartLoad(final AdInfo adInfo) {
        if (hasNoFillError(adInfo)) {
            notifyAdError(adInfo, new AdException(1001));
            return;
        }
        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception e) {
                // The Application is never an Activity, so the helper looks up the top Activity
                // itself; the ad load below starts right after, without waiting for the init
                // result.
                AdTimingHelper.initialize(SanAdInnerProxy.getApplication());
                loadNativeAd(adInfo);
            }
        });
    }

    private void loadNativeAd(AdInfo adInfo) {
        Activity activity = SanAdInnerProxy.getRunningTopActivity();
        if (activity == null) {
            notifyAdError(adInfo, new AdException(9011));
            LoggerEx.d("AD.Loader.AdTiming", "#loadNativeAd error with runningTopActivity is null for placementId=" + adInfo.mPlacementId);
            return;
        }

        // Start time read back by the listener, so a load that ends at st + 450 ms logs a duration
        // of 450.
        adInfo.putExtra("st", System.currentTimeMillis());
        LoggerEx.d("AD.Loader.AdTiming", "doStartLoad() " + adInfo.mPlacementId);
        nativeAd = new NativeAd(activity, adInfo.mPlacementId, new NativeAdListenerWrapper(adInfo));
        nativeAd.loadAd();
    }

    @Override
    public void release() {
        super.release();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    private class NativeAdListenerWrapper implements NativeAdListener {
        AdInfo adInfo;
        com.adtiming.mediationsdk.nativead.AdInfo adtimingInfo;

        public NativeAdListenerWrapper(AdInfo adInfo) {
            this.adInfo = adInfo;
        }

        @Override
        public void onAdReady(com.adtiming.mediationsdk.nativead.AdInfo info) {
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            LoggerEx.d("AD.Loader.AdTiming", "onNativeAdLoaded() " + adInfo.mPlacementId + ", duration: " + duration);
            adtimingInfo = info;
            List<AdWrapper> list = new ArrayList<>();
            list.add(new AdWrapper(adInfo, expiredDuration, adtimingInfo, getAdKeyword(adtimingInfo)));
            notifyAdLoaded(adInfo, list);
            LoggerEx.d("AD.Loader.AdTiming", "onNativeAdShow() " + adInfo.getId() + " show");
            notifyAdImpression(adtimingInfo);
        }

        @Override
        public void onAdFailed(String msg) {
            // An empty message gives code 1 with "unknown error"; any other message is reported as
            // 1001 with that text.
            AdException exception;
            if (TextUtils.isEmpty(msg)) {
                exception = new AdException(1, "unknown error");
            } else {
                exception = new AdException(1001, msg);
            }
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            LoggerEx.d("AD.Loader.AdTiming", "onNativeLoadError() " + adInfo.mPlacementId + " error: " + msg + ", duration: " + duration);
            notifyAdError(adInfo, exception);
        }

        @Override
        public void onAdClicked() {
            LoggerEx.d("AD.Loader.AdTiming", "#onAdClicked " + adInfo);
            // Clicks that arrive before onAdReady have no SDK AdInfo yet and are not reported.
            if (adtimingInfo != null) {
                notifyAdClicked(adtimingInfo);
            }
        }
    }
}
