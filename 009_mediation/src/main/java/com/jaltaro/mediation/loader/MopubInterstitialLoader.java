/*
 * Loads MoPub interstitial ads and returns each as a wrapper that can be shown once. isSupport
 * filters by prefix, platform version, feature switch and no-fill mark. doStartLoad stamps "st"
 * and initializes MoPub, then loadInterstitial builds the MoPubInterstitial against the current
 * top activity. InterstitialAdListenerWrapper forwards load, failure, impression, click and
 * dismiss events, passing the MoPubInterstitial itself, the same object MopubInterstitialWrapper
 * exposes as its tracking ad. Failures go through the inherited reportError.
 */
package com.jaltaro.mediation.loader;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.jaltaro.mediation.helper.MopubHelper;
import com.ushareit.ads.ContextUtils;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.IInterstitialAdWrapper;
import com.ushareit.ads.common.tasks.TaskHelper;
import com.ushareit.ads.common.utils.BasePackageUtils;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.innerapi.SanAdInnerProxy;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;

public class MopubInterstitialLoader extends MopubBaseAdLoader {
    public static final String PREFIX_MOPUB_INTERSTITIAL = "mopubitl";
    /**
     * 3 × 3,600,000 + 45 × 60,000 = 13,500,000 ms, the lifetime given to each loaded AdWrapper.
     */
    public static final long EXPIRED_DURATION = 3 * 3600 * 1000L + 45 * 60 * 1000L; // 3 hours and 45 mins.
    public static final int AD_PRIORITY_MOPUB_INTERSTITIAL = 11;

    /**
     * Computed once in the constructor and sent with each request as "k_gp:yes" or "k_gp:no".
     */
    private boolean installedFromGp = false;

    public MopubInterstitialLoader(AdContext context) {
        super(context);
        sourceId = PREFIX_MOPUB_INTERSTITIAL;
        installedFromGp = BasePackageUtils.isInstallFromGP(ContextUtils.getAplContext(), ContextUtils.getAplContext().getPackageName());
    }

    /**
     * Runs after initialization succeeds and needs a live activity, because MoPubInterstitial is
     * constructed with one.
     */
    final void loadInterstitial(AdInfo info) {
        Activity activity = SanAdInnerProxy.getRunningTopActivity();
        // The instanceof test is false for null, so a missing top activity reports 1003 and no
        // interstitial is created.
        if (!(activity instanceof Activity)) {
            LoggerEx.d("AD.Loader.MopubItl", "doStartLoad without activity, so return");
            notifyAdError(info, new AdException(1003));
            return;
        }

        MoPubInterstitial mopubInterstitial = new MoPubInterstitial(activity, info.mPlacementId);
        mopubInterstitial.setInterstitialAdListener(new InterstitialAdListenerWrapper(info));
        mopubInterstitial.setKeywords("k_gp:" + (installedFromGp ? "yes" : "no"));
        mopubInterstitial.load();
        LoggerEx.d("AD.Loader.MopubItl", "doStartLoad ...");
    }

    @Override
    public int isSupport(AdInfo info) {
        // The prefix is checked before the platform version, so a null info returns 9003 on any
        // platform.
        if (info == null || TextUtils.isEmpty(info.mPrefix) || !info.mPrefix.startsWith(PREFIX_MOPUB_INTERSTITIAL)) {
            return 9003;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return 9002;
        } else if (FeaturesManager.isFeatureForbid(PREFIX_MOPUB_INTERSTITIAL)) {
            return 9001;
        } else if (hasNoFillError(info)) {
            return 1001;
        } else {
            return super.isSupport(info);
        }
    }


    @Override
    protected void doStartLoad(AdInfo info) {
        // A placement marked no-fill fails at once with 1001 and never reaches MoPub.
        if (hasNoFillError(info)) {
            notifyAdError(info, new AdException(1001));
            return;
        }

        // The listener and reportError read this back to log how long the load took.
        info.putExtra("st", System.currentTimeMillis());
        LoggerEx.d("AD.Loader.MopubItl", "doStartLoad() " + info.mPlacementId);

        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception e) {
                // On failure 9011 is reported; on success loadInterstitial runs and looks up the
                // top activity again.
                MopubHelper.initialize(SanAdInnerProxy.getRunningTopActivity(), info.mPlacementId, new MopubHelper.MopubInitializationListener() {
                    @Override
                    public void onInitSucceed() {
                        loadInterstitial(info);
                    }

                    @Override
                    public void onInitFailed() {
                        notifyAdError(info, new AdException(9011));
                    }
                });
            }
        });
    }

    private class InterstitialAdListenerWrapper implements MoPubInterstitial.InterstitialAdListener {
        private AdInfo info;

        public InterstitialAdListenerWrapper(AdInfo info) {
            this.info = info;
        }

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            // Computed and logged before the null check, so the duration appears even for an empty
            // result.
            long duration = System.currentTimeMillis() - info.getLongExtra("st", 0);
            LoggerEx.d("AD.Loader.MopubItl", "InterstitialAd Loaded() , duration = " + duration);
            if (interstitial == null) {
                AdException e = new AdException(1, "loaded ads are empty");
                notifyAdError(info, e);
                return;
            }

            List<AdWrapper> loadedAds = new ArrayList<>();
            // The interstitial itself goes to getAdKeyword and also becomes the wrapper's tracking
            // ad.
            loadedAds.add(new AdWrapper(info, EXPIRED_DURATION, new MopubInterstitialWrapper(interstitial), getAdKeyword(interstitial)));
            notifyAdLoaded(info, loadedAds);
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            reportError(MopubInterstitialLoader.this, info, errorCode);
            // The failed interstitial is never handed out, so it is destroyed here.
            if (interstitial != null) {
                interstitial.destroy();
            }
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            LoggerEx.d("AD.Loader.MopubItl", "InterstitialAd Shown()");
            // Impressions and clicks pass the MoPubInterstitial, the same object getTrackingAd
            // returns for this ad.
            notifyAdImpression(interstitial);
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            LoggerEx.d("AD.Loader.MopubItl", "InterstitialAd Clicked()");
            notifyAdClicked(interstitial);
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            LoggerEx.d("AD.Loader.MopubItl", "InterstitialAd Dismissed()");
            // Dismissal is sent as extra event 2 with no extra data.
            notifyAdExtraEvent(2, interstitial, null);
        }
    }

    public class MopubInterstitialWrapper implements IInterstitialAdWrapper {
        private MoPubInterstitial interstitial;
        /**
         * Set by the first successful show; isValid then stays false, so each wrapper is shown at
         * most once.
         */
        private boolean shown;

        MopubInterstitialWrapper(MoPubInterstitial interstitial) {
            this.interstitial = interstitial;
        }

        @Override
        public Object getTrackingAd() {
            return interstitial;
        }

        @Override
        public void show() {
            // A shown, missing or not-ready interstitial is skipped with a warning instead of
            // calling MoPub.
            if (!isValid()) {
                LoggerEx.w("AD.Loader.MopubItl", "#show isCalled but it's not valid");
                return;
            }

            interstitial.show();
            shown = true;
        }

        @Override
        public void destroy() {
            if (interstitial != null) {
                interstitial.destroy();
            }
        }

        @Override
        public boolean isValid() {
            // All three must hold: not yet shown through this wrapper, present, and reported ready
            // by MoPub.
            return !shown && interstitial != null && interstitial.isReady();
        }

        @Override
        public String getPrefix() {
            // Returns the interstitial prefix constant, not the AdInfo's full prefix.
            return PREFIX_MOPUB_INTERSTITIAL;
        }
    }
}
