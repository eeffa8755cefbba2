/*
 * Loads MoPub banner ads for the mediation framework and hands each loaded view back wrapped as a
 * banner ad. isSupport screens a request by platform version, source prefix, feature switch and an
 * earlier no-fill mark. doStartLoad then stores a start time, initializes MoPub through
 * MopubHelper and, only if that succeeds, builds a MoPubView in loadBanner.
 * BannerAdListenerWrapper turns the view's callbacks into loaded, error and click notifications.
 * It shares the AdInfo and its "st" extra with the error path in MopubBaseAdLoader.reportError.
 */
package com.jaltaro.mediation.loader;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.jaltaro.mediation.helper.MopubHelper;
import com.ushareit.ads.ContextUtils;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.BaseAdLoader;
import com.ushareit.ads.base.IBannerAdWrapper;
import com.ushareit.ads.common.tasks.TaskHelper;
import com.ushareit.ads.common.utils.BasePackageUtils;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.innerapi.SanAdInnerProxy;
import com.ushareit.ads.logger.LoggerEx;
import com.ushareit.ads.utils.AdBuildUtils;

import java.util.ArrayList;
import java.util.List;

public class MopubBannerAdLoader extends BaseAdLoader {
    public static final String TAG = "AD.Loader.MopubBanner";

    /**
     * The prefix depends on AdBuildUtils.isSDK(), and both size prefixes are built from it. A
     * request such as "mopubbanner-320x50" therefore passes the startsWith check in isSupport and
     * also picks its size in getAdSize.
     */
    public static final String PREFIX_MOPUB_BANNER = AdBuildUtils.isSDK() ? "mopubbanner" : "mopbanner";
    public static final String PREFIX_MOPUB_BANNER_320_50 = PREFIX_MOPUB_BANNER + "-320x50";
    public static final String PREFIX_MOPUB_BANNER_300_250 = PREFIX_MOPUB_BANNER + "-300x250";
    /**
     * 1 × 3600 × 1000 = 3,600,000 ms, the lifetime given to each AdWrapper built in
     * onBannerLoaded.
     */
    public static final long MOPUB_EXPIRED_DURATION = 1 * 3600 * 1000L; // 1 hours
    public static final int AD_PRIORITY_MOPUB = 10;

    /**
     * Read once in the constructor and sent with every request as the keyword "k_gp:yes" or
     * "k_gp:no".
     */
    private boolean installedFromGp = false;

    public MopubBannerAdLoader(AdContext context) {
        super(context);
        sourceId = PREFIX_MOPUB_BANNER;
        installedFromGp = BasePackageUtils.isInstallFromGP(ContextUtils.getAplContext(), ContextUtils.getAplContext().getPackageName());
    }

    /**
     * Called only after MoPub initialization succeeds; the result arrives later through
     * BannerAdListenerWrapper, which keeps the AdInfo so every callback reports against the right
     * request.
     */
    final void loadBanner(AdInfo info) {
        MoPubView bannerView = new MoPubView(ContextUtils.getAplContext());
        bannerView.setAdUnitId(info.mPlacementId);
        bannerView.setBannerAdListener(new BannerAdListenerWrapper(info));
        bannerView.setAutorefreshEnabled(false);
        bannerView.setKeywords("k_gp:" + (installedFromGp ? "yes" : "no"));
        bannerView.setAdSize(getAdSize(info.mPrefix));
        bannerView.loadAd();
        LoggerEx.d(TAG, "doStartLoad ...");
    }

    /**
     * Matches the whole prefix exactly, so only the "-300x250" prefix yields HEIGHT_250. The bare
     * prefix or any other suffix falls back to HEIGHT_50.
     */
    public static MoPubView.MoPubAdSize getAdSize(String prefix) {
        if (TextUtils.equals(prefix, PREFIX_MOPUB_BANNER_320_50)) {
            return MoPubView.MoPubAdSize.HEIGHT_50;
        } else if (TextUtils.equals(prefix, PREFIX_MOPUB_BANNER_300_250)) {
            return MoPubView.MoPubAdSize.HEIGHT_250;
        } else {
            return MoPubView.MoPubAdSize.HEIGHT_50;
        }
    }

    @Override
    public int isSupport(AdInfo info) {
        // Checked before the prefix, so an older platform returns 9002 even when info is null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return 9002;
        }
        if (info == null || TextUtils.isEmpty(info.mPrefix) || !info.mPrefix.startsWith(PREFIX_MOPUB_BANNER)) {
            return 9003;
        } else if (FeaturesManager.isFeatureForbid(PREFIX_MOPUB_BANNER)) {
            return 9001;
        } else if (hasNoFillError(info)) {
            return 1001;
        } else {
            return super.isSupport(info);
        }
    }

    @Override
    protected void doStartLoad(AdInfo info) {
        // Repeats the no-fill check so a marked placement fails at once with 1001 instead of
        // reaching MoPub.
        if (hasNoFillError(info)) {
            notifyAdError(info, new AdException(1001));
            return;
        }

        // The start time that onBannerLoaded and reportError read back as "st" to log the load
        // duration.
        info.putExtra("st", System.currentTimeMillis());
        LoggerEx.d(TAG, "doStartLoad() " + info.mPlacementId);

        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception e) {
                // Initialization uses the current top activity; on failure 9011 is reported and no
                // view is created.
                MopubHelper.initialize(SanAdInnerProxy.getRunningTopActivity(), info.mPlacementId, new MopubHelper.MopubInitializationListener() {
                    @Override
                    public void onInitSucceed() {
                        loadBanner(info);
                    }

                    @Override
                    public void onInitFailed() {
                        notifyAdError(info, new AdException(9011));
                    }
                });
            }
        });
    }

    @Override
    public void release() {
        super.release();
    }

    private class BannerAdListenerWrapper implements MoPubView.BannerAdListener {
        AdInfo info;
        MopubBannerWrapper bannerWrapper;

        public BannerAdListenerWrapper(AdInfo info) {
            this.info = info;
        }

        @Override
        public void onBannerLoaded(MoPubView moPubView) {
            if (moPubView == null) {
                AdException e = new AdException(1, "loaded ads are empty");
                notifyAdError(info, e);
                return;
            }

            // If "st" is absent the default 0 makes this the raw current time rather than a
            // duration.
            long loadDuration = System.currentTimeMillis() - info.getLongExtra("st", 0);
            bannerWrapper = new MopubBannerWrapper(moPubView);
            List<AdWrapper> loadedAds = new ArrayList<>();
            loadedAds.add(new AdWrapper(info, MOPUB_EXPIRED_DURATION, bannerWrapper, getAdKeyword(bannerWrapper)));
            LoggerEx.d(TAG, "onAdLoaded() " + info.mPlacementId + ", duration: " + loadDuration);
            notifyAdLoaded(info, loadedAds);
        }

        @Override
        public void onBannerFailed(MoPubView moPubView, MoPubErrorCode errorCode) {
            // reportError maps the code, marks no-fill when the result is 1001, and sends the
            // error notification.
            MopubBaseAdLoader.reportError(MopubBannerAdLoader.this, info, errorCode);
            // The failed view is never handed out, so it is destroyed here.
            if (moPubView != null) {
                moPubView.destroy();
            }
        }

        @Override
        public void onBannerClicked(MoPubView moPubView) {
            // Reports the view held by bannerWrapper, which onBannerLoaded sets, rather than the
            // callback argument.
            notifyAdClicked(bannerWrapper.getAdView());
            LoggerEx.d(TAG, "onAdClicked() " + info.getId() + " clicked");
        }

        @Override
        public void onBannerExpanded(MoPubView moPubView) {
            LoggerEx.d(TAG, "onBannerExpanded() ");
        }

        @Override
        public void onBannerCollapsed(MoPubView moPubView) {
            LoggerEx.d(TAG, "onBannerCollapsed() ");
        }
    }

    /**
     * Handed out inside the AdWrapper; destroy releases the MoPubView and does nothing when the
     * view is null.
     */
    public class MopubBannerWrapper implements IBannerAdWrapper {
        MoPubView view;
        public MopubBannerWrapper(MoPubView layout) {
            this.view = layout;
        }

        @Override
        public View getAdView() {
            return view;
        }

        @Override
        public void destroy() {
            if (view != null) {
                view.destroy();
            }
        }
    }
}
