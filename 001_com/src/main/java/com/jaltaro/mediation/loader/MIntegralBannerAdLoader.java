/*
 * Loads banner ads through the SDK's MTGBannerView and reports the results to the parent loader's
 * notify methods. isSupport screens an AdInfo by platform version, prefix, feature switch and
 * recorded no-fill before deferring to the parent. doStartLoad stores the start time under the
 * "st" extra, then posts a UI task that initializes the helper and builds the view. The banner
 * size comes from the prefix, and the placement and unit ids are split out of mPlacementId by the
 * parent's parsers. One BannerAdListenerWrapper per load turns the view's callbacks into loaded,
 * error, click and impression notices, and a MIntegralBannerWrapper hands the view to callers.
 */
package com.jaltaro.mediation.loader;

import android.text.TextUtils;
import android.view.View;

import com.mintegral.msdk.out.BannerAdListener;
import com.mintegral.msdk.out.BannerSize;
import com.mintegral.msdk.out.MTGBannerView;
import com.jaltaro.mediation.helper.MIntegralHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.IBannerAdWrapper;
import com.ushareit.ads.common.tasks.TaskHelper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.innerapi.SanAdInnerProxy;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;

public class MIntegralBannerAdLoader extends MIntegralBaseAdLoader {

    public final static String TAG = "AD.Loader.MvBanner";

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, so each loaded banner's AdWrapper is created with a one-hour
     * lifetime.
     */
    public static final long MINTERGRAL_EXPIRED_DURATION = 60 * 60 * 1000;

    public static final String PREFIX_MINTERGRAL_BANNER = "mvbanner";

    /**
     * These full prefixes pick the size in createBannerSize, getBannerWidth and getBannerHeight;
     * any other prefix that still starts with "mvbanner" passes isSupport but falls to the
     * defaults.
     */
    public static final String PREFIX_MINTERGRAL_BANNER_320_50 = "mvbanner-320x50";
    public static final String PREFIX_MINTERGRAL_BANNER_300_250 = "mvbanner-300x250";
    public static final String PREFIX_MINTERGRAL_BANNER_720_180 = "mvbanner-720x180";

    public MIntegralBannerAdLoader(AdContext adContext) {
        super(adContext);
        sourceId = PREFIX_MINTERGRAL_BANNER;
    }

    /**
     * 创建并加载与广告前缀尺寸对应的横幅视图
     *
     * @param adInfo
     */
    private void loadBannerView(final AdInfo adInfo) {
        // A new view is created for every load, and the listener wrapper receives it so that a
        // successful load can hand this same view to callers.
        final MTGBannerView bannerView = new MTGBannerView(mAdContext.getContext());
        // Both ids come from the same mPlacementId: "p1-u1" gives placement "p1" and unit "u1",
        // and without a "-" both are empty strings.
        bannerView.init(createBannerSize(adInfo), getRealPlacementId(adInfo.mPlacementId), getUnitId(adInfo.mPlacementId));
        bannerView.setAllowShowCloseBtn(true); // 展示关闭按钮
        bannerView.setRefreshTime(15);
        bannerView.setBannerAdListener(new BannerAdListenerWrapper(adInfo, bannerView));
        bannerView.load();
    }

    /**
     * The prefix must match exactly; anything else, including plain "mvbanner", falls back to the
     * same 300x250 size used for "mvbanner-300x250".
     */
    private BannerSize createBannerSize(AdInfo adInfo) {
        if (adInfo.mPrefix.equals(PREFIX_MINTERGRAL_BANNER_320_50)) {
            return new BannerSize(4, 320, 50);
        } else if (adInfo.mPrefix.equals(PREFIX_MINTERGRAL_BANNER_300_250)) {
            return new BannerSize(2, 300, 250);
        } else if (adInfo.mPrefix.equals(PREFIX_MINTERGRAL_BANNER_720_180)) {
            return new BannerSize(5, 720, 180);
        }
        return new BannerSize(2, 300, 250);
    }

    /**
     * An unknown prefix yields -1 here, while createBannerSize uses 300 for it; prefix must be
     * non-null because equals is called on it.
     */
    public static int getBannerWidth(String prefix) {
        if (prefix.equals(PREFIX_MINTERGRAL_BANNER_320_50)) {
            return 320;
        } else if (prefix.equals(PREFIX_MINTERGRAL_BANNER_300_250)) {
            return 300;
        } else if (prefix.equals(PREFIX_MINTERGRAL_BANNER_720_180)) {
            return 720;
        } else {
            return -1;
        }
    }

    /**
     * An unknown prefix yields 50, the 320x50 height, while createBannerSize uses 250 for the same
     * input.
     */
    public static int getBannerHeight(String prefix) {
        if (prefix.equals(PREFIX_MINTERGRAL_BANNER_320_50)) {
            return 50;
        } else if (prefix.equals(PREFIX_MINTERGRAL_BANNER_300_250)) {
            return 250;
        } else if (prefix.equals(PREFIX_MINTERGRAL_BANNER_720_180)) {
            return 180;
        } else {
            return 50;
        }
    }

    @Override
    public int isSupport(AdInfo adInfo) {
        // The checks run in a fixed order and the first match wins, so a null adInfo on an old
        // platform reports 9002, not 9003.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            return 9002;
        }

        // startsWith rather than equals lets every sized variant, such as "mvbanner-720x180",
        // through with a single check.
        if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix) || !adInfo.mPrefix.startsWith(PREFIX_MINTERGRAL_BANNER)) {
            return 9003;
        }

        if (FeaturesManager.isFeatureForbid(PREFIX_MINTERGRAL_BANNER)) {
            return 9001;
        }

        if (hasNoFillError(adInfo)) {
            return 1001;
        }

        return super.isSupport(adInfo);

    }

    @Override
    protected void doStartLoad(final AdInfo adInfo) {
        // Fails fast with the same 1001 code that isSupport returns, before "st" is stored or the
        // SDK is touched.
        if (hasNoFillError(adInfo)) {
            notifyAdError(adInfo, new AdException(1001));
            return;
        }
        // Stored before the task is posted so both load callbacks can compute a duration; if it
        // were missing, getLongExtra's default of 0 would make the duration equal the current
        // epoch time.
        adInfo.putExtra("st", System.currentTimeMillis());
        LoggerEx.d(TAG, "doStartLoad() " + adInfo.mPlacementId);
        TaskHelper.exec(new TaskHelper.UITask() {

            @Override
            public void callback(Exception e) {
                // Initialization runs in the same UI task, just before the view is created, so
                // initialize is always called ahead of the MTGBannerView constructor.
                MIntegralHelper.initialize(SanAdInnerProxy.getApplication());
                loadBannerView(adInfo);
            }
        });
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * One instance per load; it pairs the view with the AdInfo that started it, so each callback
     * reports against the right request.
     */
    private class BannerAdListenerWrapper implements BannerAdListener {

        final MIntegralBannerAdLoader loader;

        AdInfo adInfo;
        MTGBannerView bannerView;
        MIntegralBannerWrapper adWrapper;

        public BannerAdListenerWrapper(AdInfo adInfo, MTGBannerView bannerView) {
            this.loader = MIntegralBannerAdLoader.this;
            this.adInfo = adInfo;
            this.bannerView = bannerView;
        }

        @Override
        public void onLoadFailed(String errorInfo) {
            AdException adException;
            // A null or empty message becomes code 1 with "unknown error"; any other text is
            // converted by MIntegralHelper.parseMVError.
            if (TextUtils.isEmpty(errorInfo)) {
                adException = new AdException(1, "unknown error");
            } else {
                adException = MIntegralHelper.parseMVError(errorInfo);
            }
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            LoggerEx.d(TAG, "onLoadFailed() " + adInfo.mPlacementId + " error: " + adException.getMessage() + ", duration: " + duration);
            loader.notifyAdError(adInfo, adException);
        }

        @Override
        public void onLoadSuccessed() {
            long duration = System.currentTimeMillis() - adInfo.getLongExtra("st", 0);
            // adWrapper is assigned only here, and onClick and onLogImpression read its view, so
            // they depend on this callback having come first.
            adWrapper = new MIntegralBannerWrapper(bannerView);
            List<AdWrapper> adWrappers = new ArrayList<>();
            // Exactly one AdWrapper is reported per load, expiring after
            // MINTERGRAL_EXPIRED_DURATION.
            adWrappers.add(new AdWrapper(adInfo, MINTERGRAL_EXPIRED_DURATION, adWrapper, getAdKeyword(adWrapper)));
            LoggerEx.d(TAG, "onLoadSuccessed() " + adInfo.mPlacementId + ", duration: " + duration);
            loader.notifyAdLoaded(adInfo, adWrappers);
        }

        @Override
        public void onClick() {
            LoggerEx.d(TAG, "onAdClicked() " + adInfo.getId() + " clicked");
            loader.notifyAdClicked(adWrapper.getAdView());
        }

        @Override
        public void onLeaveApp() {
            LoggerEx.d(TAG, "onLeaveApp() ");
        }

        @Override
        public void showFullScreen() {
            LoggerEx.d(TAG, "showFullScreen() ");
        }

        @Override
        public void closeFullScreen() {
            LoggerEx.d(TAG, "closeFullScreen() ");
        }

        @Override
        public void onLogImpression() {
            LoggerEx.d(TAG, "onAdImpression() " + adInfo.getId());
            loader.notifyAdImpression(adWrapper.getAdView());
        }

        @Override
        public void onCloseBanner() {
            LoggerEx.d(TAG, "onCloseBanner() " + adInfo.getId());
        }
    }

    /**
     * Exposes the loaded view as the banner ad; destroy releases the view when it is present and
     * leaves the field set.
     */
    public class MIntegralBannerWrapper implements IBannerAdWrapper {

        MTGBannerView view;

        public MIntegralBannerWrapper(MTGBannerView view) {
            this.view = view;
        }

        @Override
        public View getAdView() {
            return view;
        }

        @Override
        public void destroy() {
            if (view != null) {
                view.release();
            }
        }
    }
}
