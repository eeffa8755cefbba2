/*
 * Loads InMobi banner ads for any request whose prefix starts with "inmobibanner" and hands each
 * one over as an IBannerAdWrapper. doStartLoad rejects known no-fill placements, then inside a
 * TaskHelper UITask initializes the SDK and calls startLoad. startLoad stamps a start time and
 * builds an InMobiBanner on the application context. It attaches a BannerAdListenerWrapper, sizes
 * the banner from the prefix and loads it. The listener creates the InMobiBannerWrapper on
 * success, and later click and impression callbacks report that wrapper's view.
 */
package com.jaltaro.mediation.loader;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.jaltaro.mediation.helper.InMobiHelper;
import com.ushareit.ads.ContextUtils;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.IBannerAdWrapper;
import com.ushareit.ads.common.tasks.TaskHelper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.innerapi.SanAdInnerProxy;
import com.ushareit.ads.loader.NetworkUnifiedBaseAdLoader;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * InMobi banner ad loader.
 */
public class InMobiBannerAdLoader extends InMobiBaseAdLoader {
    public static final String TAG = "AD.Loader.InMobiBanner";

    public static final String PREFIX_INMOBI_BANNER = "inmobibanner";
    public static final String PREFIX_INMOBI_BANNER_320_50 = "inmobibanner-320x50";
    public static final String PREFIX_INMOBI_BANNER_300_250 = "inmobibanner-300x250";
    public static final String PREFIX_INMOBI_BANNER_720_180 = "inmobibanner-720x180";
    /**
     * A fixed one hour (3,600,000 ms); unlike the native loader, no per-prefix expiry is read.
     */
    public static final long INMOBI_EXPIRED_DURATION = 60 * 60 * 1000L;

    public InMobiBannerAdLoader(AdContext adContext) {
        super(adContext);
        sourceId = PREFIX_INMOBI_BANNER;
    }

    @Override
    public int isSupport(AdInfo adInfo) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return 9002;
        }

        // startsWith accepts every sized variant, such as "inmobibanner-300x250"; the first check
        // that fails decides the returned code.
        if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix) || !adInfo.mPrefix.startsWith(PREFIX_INMOBI_BANNER)) {
            return 9003;
        }

        if (FeaturesManager.isFeatureForbid(PREFIX_INMOBI_BANNER)) {
            return 9001;
        }

        if (hasNoFillError(adInfo)) {
            return 1001;
        }

        return super.isSupport(adInfo);
    }

    protected void doStartLoad(final AdInfo adInfo) {

        // Checked again at load time; a no-fill hit is reported as 1001 before any banner is
        // created.
        if (hasNoFillError(adInfo)) {
           notifyAdError(adInfo, new AdException(1001));
            return;
        }

        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception exception) {
                InMobiHelper.initialize(SanAdInnerProxy.getApplication());
                startLoad(adInfo);
            }
        });
    }

    private void startLoad(AdInfo adInfo) {
        adInfo.putExtra("st", System.currentTimeMillis());
        LoggerEx.d(TAG, "doStartLoad() " + adInfo.mPlacementId);

        // mPlacementId must parse as a long, or NumberFormatException is thrown before any banner
        // exists.
        InMobiBanner banner = new InMobiBanner(ContextUtils.getAplContext(), Long.parseLong(adInfo.mPlacementId));
        // The listener is attached before load. It keeps this banner so the success path wraps the
        // same instance.
        banner.setListener(new BannerAdListenerWrapper(adInfo, banner));
        applyBannerSize(adInfo, banner);

        banner.load();
    }

    private void applyBannerSize(AdInfo adInfo, InMobiBanner banner) {
        // Unrecognized prefixes keep 320x50. The sizes are in dp and LayoutParams take pixels, so
        // they are scaled by the screen density.
        int width = 320;
        int height = 50;

        if (adInfo.mPrefix.equals(PREFIX_INMOBI_BANNER_320_50)) {
            width = 320; // 320x50
            height = 50;
        } else if (adInfo.mPrefix.equals(PREFIX_INMOBI_BANNER_300_250)) {
            width = 300; // 300x250
            height = 250;
        } else if (adInfo.mPrefix.equals(PREFIX_INMOBI_BANNER_720_180)) {
            width = 720; // 720x180
            height = 180;
        }

        // Example: at density 2.0 a 300x250 prefix gives LayoutParams of 600 by 500 pixels;
        // Math.round rounds to the nearest pixel.
        float density = banner.getResources().getDisplayMetrics().density;
        banner.setLayoutParams(new ViewGroup.LayoutParams(Math.round(width * density), Math.round(height * density)));
    }

    @Override
    public void release() {
        // The loader does not track banners; each one is destroyed through
        // InMobiBannerWrapper.destroy.
        super.release();
    }

    /**
     * One listener per load. bannerWrapper is set only in onAdLoadSucceeded, and onAdClicked and
     * onAdDisplayed use it, so they rely on a successful load having come first.
     */
    private class BannerAdListenerWrapper extends BannerAdEventListener {
        AdInfo adInfo;
        InMobiBanner banner;
        InMobiBannerWrapper bannerWrapper;

        public BannerAdListenerWrapper(AdInfo adInfo, InMobiBanner banner) {
            this.adInfo = adInfo;
            this.banner = banner;
        }

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiBanner inMobiBanner, @NonNull AdMetaInfo adMetaInfo) {
            LoggerEx.d(TAG, "onAdLoadSucceeded with bid " + adMetaInfo.getBid());

            long st = adInfo.getLongExtra("st", 0);
            long duration = System.currentTimeMillis() - st;
            bannerWrapper = new InMobiBannerWrapper(banner);
            List<AdWrapper> adWrapList = new ArrayList<>();
            AdWrapper adWrapper = new AdWrapper(adInfo, INMOBI_EXPIRED_DURATION, bannerWrapper, getAdKeyword(bannerWrapper));
            adWrapList.add(adWrapper);
            LoggerEx.d(TAG, "onLoadSuccessed() " + adInfo.mPlacementId + ", duration: " + duration);

            notifyAdLoaded(adInfo, adWrapList);
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiBanner inMobiBanner, @NonNull InMobiAdRequestStatus status) {
            LoggerEx.d(TAG, "Banner ad failed to load with error: " + status.getMessage());
            AdException adsError = null;
            // An empty message gives code 1 whatever the status; otherwise parseIMError maps the
            // status code.
            if (TextUtils.isEmpty(status.getMessage())) {
                adsError = new AdException(1, "unknown error");
            } else {
                adsError = InMobiHelper.parseIMError(status.getStatusCode());
            }
            long st = adInfo.getLongExtra("st", 0);
            long duration = System.currentTimeMillis() - st;
            LoggerEx.d(TAG, "onLoadFailed() " + adInfo.mPlacementId + " error: " + adsError.getMessage() + ", duration: " + duration);
            notifyAdError(adInfo, adsError);
        }

        @Override
        public void onAdClicked(@NonNull InMobiBanner inMobiBanner, @NonNull Map<Object, Object> map) {
            LoggerEx.d(TAG, "onAdClicked() " + adInfo.getId() + " clicked");

            // The reported view is the banner itself, because getAdView returns it.
            notifyAdClicked(bannerWrapper.getAdView());
        }

        public void onAdDisplayed(@NonNull InMobiBanner inMobiBanner) {
            LoggerEx.d(TAG, "onAdImpression() " + adInfo.getId());
            notifyAdImpression(bannerWrapper.getAdView());
        }

        /**
         * The dismiss, leave-app and reward callbacks only log and do not notify the framework.
         */
        public void onAdDismissed(@NonNull InMobiBanner inMobiBanner) {
            Log.d(TAG, "onAdDismissed");
        }

        public void onUserLeftApplication(@NonNull InMobiBanner inMobiBanner) {
            Log.d(TAG, "onUserLeftApplication");
        }

        public void onRewardsUnlocked(@NonNull InMobiBanner inMobiBanner, @NonNull Map<Object, Object> map) {
            Log.d(TAG, "onRewardsUnlocked");
        }
    }

    /**
     * The banner itself is the View returned to callers, and destroy hands it back to the SDK when
     * it is not null.
     */
    public class InMobiBannerWrapper implements IBannerAdWrapper {
        InMobiBanner banner;

        public InMobiBannerWrapper(InMobiBanner banner) {
            this.banner = banner;
        }

        @Override
        public View getAdView() {
            return banner;
        }

        @Override
        public void destroy() {
            if (banner != null) {
                banner.destroy();
            }
        }
    }
}
