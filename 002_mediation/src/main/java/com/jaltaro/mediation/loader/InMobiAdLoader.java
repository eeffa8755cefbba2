/*
 * Loads one InMobi native ad per request and hands it to the framework as a CustomNativeAd.
 * isSupport accepts only the exact "inmobi" prefix. doStartLoad rejects known no-fill placements
 * and, inside a TaskHelper UITask, initializes the SDK and calls startLoad. startLoad stamps a
 * start time in the AdInfo and loads an InMobiNative whose NativeAdListenerWrapper reports
 * success, failure, impressions and clicks through the notify methods. On success the ad is
 * wrapped in InMobiNativeWrapper, which exposes its texts, builds its media view and binds click
 * views.
 */
package com.jaltaro.mediation.loader;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.san.ads.CustomNativeAd;
import com.jaltaro.mediation.helper.InMobiHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.common.tasks.TaskHelper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.innerapi.SanAdInnerProxy;
import com.ushareit.ads.loader.NetworkUnifiedBaseAdLoader;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;

/**
 * InMobi native ad loader.
 */
public class InMobiAdLoader extends InMobiBaseAdLoader {
    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000. It is the default passed to
     * getExpiredDuration.
     */
    public static final long EXPIRED_DURATION = 60 * 60 * 1000L;
    public static final String PREFIX_INMOBI = "inmobi";

    /**
     * Holds only the most recently started load; release destroys it.
     */
    private InMobiNative nativeAd;
    private long expiredDuration = EXPIRED_DURATION;

    public InMobiAdLoader(AdContext adContext) {
        super(adContext);

        // The value returned for the "inmobi" prefix becomes the expiry given to every AdWrapper
        // this loader creates.
        expiredDuration = getExpiredDuration(PREFIX_INMOBI, EXPIRED_DURATION);
        // These per-hour and per-day backload limits are assigned before initBackloadConfig runs
        // with the same prefix.
        mMaxBackloadCountHour = 40;
        mMaxBackloadCountDay = 300;
        sourceId = PREFIX_INMOBI;
        initBackloadConfig(PREFIX_INMOBI);
    }

    @Override
    public int isSupport(AdInfo adInfo) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return 9002;
        }

        // The checks run in order, and the first one that fails decides the code. The prefix must
        // equal "inmobi" exactly, so "inmobibanner-320x50" returns 9003 here and is left to
        // InMobiBannerAdLoader.
        if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix) || !adInfo.mPrefix.equals(PREFIX_INMOBI)) {
            return 9003;
        }

        if (FeaturesManager.isFeatureForbid(PREFIX_INMOBI)) {
            return 9001;
        }

        if (hasNoFillError(adInfo)) {
            return 1001;
        }

        return super.isSupport(adInfo);
    }

    protected void doStartLoad(final AdInfo adInfo) {

        // Checked again at load time; a hit is reported as 1001 through notifyAdError without
        // touching the SDK.
        if (hasNoFillError(adInfo)) {
            notifyAdError(adInfo, new AdException(1001));
            return;
        }

        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception exception) {
                // Once sInitialized is set, initialize returns at once, so calling it before every
                // load adds little work.
                InMobiHelper.initialize(SanAdInnerProxy.getApplication());
                startLoad(adInfo);
            }
        });
    }

    private void startLoad(AdInfo adInfo) {
        // Both listener callbacks read "st" to log load duration; without it they would read 0 and
        // log the whole current epoch time.
        adInfo.putExtra("st", System.currentTimeMillis());
        LoggerEx.d("AD.Loader.InMobi", "doStartLoad() " + adInfo.mPlacementId);
        // mPlacementId must be numeric, or Long.parseLong throws NumberFormatException. The
        // listener is bound to this AdInfo, so its callbacks report against the request that
        // started this load.
        nativeAd = new InMobiNative(mAdContext.getContext(), Long.parseLong(adInfo.mPlacementId), new NativeAdListenerWrapper(adInfo));
        nativeAd.load();
    }

    @Override
    public void release() {
        super.release();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * One listener per load. The full-screen, leave-app and status callbacks only defer to the
     * superclass.
     */
    private class NativeAdListenerWrapper extends NativeAdEventListener {
        AdInfo adInfo;

        public NativeAdListenerWrapper(AdInfo adInfo) {
            this.adInfo = adInfo;
        }

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiNative inMobiNative, AdMetaInfo info) {
            super.onAdLoadSucceeded(inMobiNative, info);
            long st = adInfo.getLongExtra("st", 0);
            // Example: st of 1,000 and a current time of 1,750 give a logged duration of 750 ms.
            long duration = System.currentTimeMillis() - st;
            LoggerEx.d("AD.Loader.InMobi", "onNativeAdLoaded() " + adInfo.mPlacementId + ", duration: " + duration);

            List<AdWrapper> adWrapList = new ArrayList<>();
            InMobiNativeWrapper nativeWrapper = new InMobiNativeWrapper(inMobiNative);
            AdWrapper adWrapper = new AdWrapper(adInfo, expiredDuration, nativeWrapper, getAdKeyword(inMobiNative));
            adWrapList.add(adWrapper);
            notifyAdLoaded(adInfo, adWrapList);
        }

        @Override
        public void onAdFullScreenDismissed(@NonNull InMobiNative inMobiNative) {
            super.onAdFullScreenDismissed(inMobiNative);
        }

        @Override
        public void onAdFullScreenWillDisplay(@NonNull InMobiNative inMobiNative) {
            super.onAdFullScreenWillDisplay(inMobiNative);
        }

        @Override
        public void onAdFullScreenDisplayed(@NonNull InMobiNative inMobiNative) {
            super.onAdFullScreenDisplayed(inMobiNative);
        }

        @Override
        public void onUserWillLeaveApplication(@NonNull InMobiNative inMobiNative) {
            super.onUserWillLeaveApplication(inMobiNative);
        }

        @Override
        public void onAdImpressed(@NonNull InMobiNative inMobiNative) {
            super.onAdImpressed(inMobiNative);
            LoggerEx.d("AD.Loader.InMobi", "onLoggingImpression() " + adInfo.getId() + " show");
            notifyAdImpression(inMobiNative);
        }

        @Override
        public void onAdClicked(@NonNull InMobiNative inMobiNative) {
            super.onAdClicked(inMobiNative);
            LoggerEx.d("AD.Loader.InMobi", "#onAdClicked " + adInfo);
            notifyAdClicked(inMobiNative);
        }

        @Override
        public void onAdStatusChanged(@NonNull InMobiNative inMobiNative) {
            super.onAdStatusChanged(inMobiNative);
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiNative inMobiNative, @NonNull InMobiAdRequestStatus status) {
            super.onAdStatusChanged(inMobiNative);
            AdException adsError = null;
            // An empty message gives code 1 with "unknown error" whatever the status. Only a
            // non-empty message lets parseIMError map the status, so NO_FILL with a message gives
            // 1001.
            if (TextUtils.isEmpty(status.getMessage())) {
                adsError = new AdException(1, "unknown error");
            } else {
                adsError = InMobiHelper.parseIMError(status.getStatusCode());
            }
            long st = adInfo.getLongExtra("st", 0);
            long duration = System.currentTimeMillis() - st;
            LoggerEx.d("AD.Loader.InMobi", "onNativeLoadError() " + adInfo.mPlacementId + " error: " + status.getMessage() + ", duration: " + duration);

            notifyAdError(adInfo, adsError);
        }
    }

    /**
     * The text getters read nativeAd directly, so they need it to be non-null and cannot be used
     * after destroy.
     */
    private class InMobiNativeWrapper extends CustomNativeAd {
        InMobiNative nativeAd;
        View mediaView;

        public InMobiNativeWrapper(InMobiNative nativeAd) {
            this.nativeAd = nativeAd;
        }

        @Override
        public InMobiNative getNativeAd() {
            return nativeAd;
        }

        public String getTitle() {
            return nativeAd.getAdTitle();
        }

        public String getContent() {
            return nativeAd.getAdDescription();
        }

        public String getIconUrl() {
            return nativeAd.getAdIconUrl();
        }

        public String getPosterUrl() {
            // InMobi gives no image address: the ad's image is drawn in its primary view.
            return null;
        }

        public String getCallToAction() {
            return nativeAd.getAdCtaText();
        }

        /**
         * params[0] is cast both to the View to reuse and to the parent ViewGroup, and params[1]
         * is the width as an int. A wrong type, too few params or an SDK exception is caught and
         * gives null. The result is kept in mediaView so bindClickListeners can recognize it.
         */
        public View getAdMediaView(Object... params) {
            try {
                if (nativeAd == null) {
                    return null;
                }
                mediaView = nativeAd.getPrimaryViewOfWidth((View) params[0], (ViewGroup) params[0], (int) params[1]);
                return mediaView;
            } catch (Exception exception) {
                exception.printStackTrace();
                return null;
            }
        }

        /**
         * Every view bound this way reports the click to InMobi and opens the landing page.
         */
        public void prepare(View adView, FrameLayout.LayoutParams mediaLP) {
            bindClickListeners(adView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nativeAd.reportAdClickAndOpenLandingPage();
                }
            });
        }

        /**
         * Only the listed views get the listener: null entries are skipped and adView itself is
         * not bound. A null list throws NullPointerException.
         */
        public void prepare(View adView, List<View> clickViewList, FrameLayout.LayoutParams mediaLP) {
            for (View v : clickViewList) {
                if (v != null) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nativeAd.reportAdClickAndOpenLandingPage();
                        }
                    });
                }
            }
        }

        private void bindClickListeners(View view, View.OnClickListener clickLinster) {
            // Other ViewGroups are walked recursively and get no listener themselves, while leaf
            // views get it. mediaView is treated like a leaf: it receives the listener, but its
            // children are not visited.
            if (view instanceof ViewGroup && view != mediaView) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                    bindClickListeners(viewGroup.getChildAt(i), clickLinster);
                }
            } else {
                view.setOnClickListener(clickLinster);
            }
        }

        public void destroy() {
            // Clears both references, so a second destroy call does nothing.
            mediaView = null;
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
        }
    }
}
