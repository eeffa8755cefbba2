/*
 * Loads an AppLovin interstitial for a zone and wraps it so the framework can show it once.
 * isSupport accepts prefixes starting with applovinitl after OS, no-fill and feature checks.
 * doStartLoad stamps a start time, triggers SDK startup and consent, and then loadInterstitialAd
 * builds a dialog with its listeners before asking the ad service for the zone's next ad.
 * AppLovinAdLoadListenerWrapper carries that dialog to adReceived, where it is paired with the ad
 * in an AppLovinInterstitialWrapper; impressions, clicks and hides are all reported against the
 * dialog, which is also the wrapper's tracking object.
 */
package com.jaltaro.mediation.loader;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.jaltaro.mediation.helper.AppLovinHelper;
import com.ushareit.ads.GdprHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.base.IInterstitialAdWrapper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.loader.NetworkUnifiedBaseAdLoader;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;

/**
 * AppLovin InterstitialAd Loader
 */
public class AppLovinInterstitialAdLoader extends AppLovinBaseAdLoader {

    /**
     * One hour: 3600 * 1000 = 3,600,000 ms.
     */
    private long expireDuration = 3600 * 1000L;
    /**
     * This prefix also starts with applovin, so the native loader's prefix test matches it as
     * well.
     */
    public static final String PREFIX_APPLOVIN_INTERSTITIAL = "applovinitl";

    public AppLovinInterstitialAdLoader(AdContext adContext) {
        super(adContext);
        sourceId = PREFIX_APPLOVIN_INTERSTITIAL;
    }

    @Override
    public int isSupport(AdInfo adInfo) {
        if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix) || !adInfo.mPrefix.startsWith(PREFIX_APPLOVIN_INTERSTITIAL)) {
            return 9003;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return 9002;
        } else if (hasNoFillError(adInfo)) {
            return 1001;
        } else if (FeaturesManager.isFeatureForbid(PREFIX_APPLOVIN_INTERSTITIAL)) {
            return 9001;
        }

        return super.isSupport(adInfo);
    }

    @Override
    protected void doStartLoad(final AdInfo info) {
        // Short-circuits a placement flagged by an earlier 204 response.
        if (hasNoFillError(info)) {
            notifyAdError(info, new AdException(1001));
            return;
        }

        LoggerEx.d("AD.Loader.AppLItl", "doStartLoad() " + info.mPlacementId);

        // Read back in both load callbacks to compute the logged duration.
        info.putExtra("st", System.currentTimeMillis());

        // Startup is not awaited; the request below is sent at once, even while initialization is
        // still in progress.
        AppLovinHelper.initialize(mAdContext.getContext());
        AppLovinPrivacySettings.setHasUserConsent(GdprHelper.getInstance().getEuAgree(), mAdContext.getContext());

        loadInterstitialAd(info);
    }

    private void loadInterstitialAd(final AdInfo info) {
        LoggerEx.d("AD.Loader.AppLItl", "#load placementId = " + info.mPlacementId);

        // Each load builds a fresh dialog before the request, so the listener can pass that same
        // dialog on to the wrapper.
        AppLovinInterstitialAdDialog dialog = createDialog(mAdContext.getContext());
        AppLovinAdLoadListenerWrapper appLovinAdLoadListenerWrapper = new AppLovinAdLoadListenerWrapper(info, dialog);

        AppLovinAdService sdkAdService =
                AppLovinSdk.getInstance(mAdContext.getContext()).getAdService();

        // The placement id is used as the AppLovin zone id.
        sdkAdService.loadNextAdForZoneId(info.mPlacementId, appLovinAdLoadListenerWrapper);
    }

    private AppLovinInterstitialAdDialog createDialog(Context context) {
        AppLovinInterstitialAdDialog appLovinInterstitialAdDialog =
                AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);

        appLovinInterstitialAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                LoggerEx.d("AD.Loader.AppLItl", "Interstitial Displayed");
                // Reports against the dialog, the same object getTrackingAd returns, so impression
                // and click events can be matched to the wrapper.
                notifyAdImpression(appLovinInterstitialAdDialog);
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                LoggerEx.d("AD.Loader.AppLItl", "Interstitial Hidden");
                // Reported as extra event type 2 with no payload, keyed on the dialog.
                notifyAdExtraEvent(2, appLovinInterstitialAdDialog, null);
            }
        });

        appLovinInterstitialAdDialog.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                notifyAdClicked(appLovinInterstitialAdDialog);
                LoggerEx.d("AD.Loader.AppLItl", "Interstitial Clicked");
            }
        });

        // Video start and end only log; the playback percentage and completion flag are ignored.
        appLovinInterstitialAdDialog.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                LoggerEx.d("AD.Loader.AppLItl", "Video Started");
            }

            @Override
            public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {
                LoggerEx.d("AD.Loader.AppLItl", "Video Ended");
            }
        });

        return appLovinInterstitialAdDialog;
    }

    /**
     * Ties one load result to its AdInfo and to the dialog made for it; as an inner class it can
     * call the loader's notify methods.
     */
    private class AppLovinAdLoadListenerWrapper implements AppLovinAdLoadListener {
        AdInfo info;
        AppLovinInterstitialAdDialog dialog;

        AppLovinAdLoadListenerWrapper(AdInfo info, AppLovinInterstitialAdDialog dialog) {
            this.info = info;
            this.dialog = dialog;
        }

        @Override
        public void adReceived(final AppLovinAd appLovinAd) {
            final long duration = System.currentTimeMillis() - info.getLongExtra("st", 0L);

            LoggerEx.d("AD.Loader.AppLItl", "InterstitialAd onAdLoaded() " + info.mPlacementId + ", duration: " + duration);

            List<AdWrapper> wrappers = new ArrayList<>();
            // Unlike the native loader, the keyword is taken from the dialog, not from the ad.
            wrappers.add(new AdWrapper(info, expireDuration, new AppLovinInterstitialWrapper(dialog, appLovinAd), getAdKeyword(dialog)));

            notifyAdLoaded(info, wrappers);
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            int adRequestErrorCode;
            // 204 becomes 1001 and marks the placement no-fill, -103 becomes 1000, and anything else
            // becomes 1. With no -8 or -7 case, those map to 1 here, unlike in the native loader.
            switch (errorCode) {
                case 204:
                    adRequestErrorCode = 1001;
                    setHasNoFillError(info);
                    break;
                case -103:
                    adRequestErrorCode = 1000;
                    break;
                default:
                    adRequestErrorCode = 1;
            }

            AdException adException = new AdException(adRequestErrorCode);

            long duration = System.currentTimeMillis() - info.getLongExtra("st", 0L);

            LoggerEx.d("AD.Loader.AppLItl", "InterstitialAd onError() " + info.mPlacementId + " error: " +
                    adException.getMessage() + ", duration: " + duration);

            notifyAdError(info, adException);
        }
    }

    /**
     * Pairs a loaded ad with the dialog that will render it and allows that pair to be shown once.
     */
    public class AppLovinInterstitialWrapper implements IInterstitialAdWrapper {
        private AppLovinAd ad;
        /**
         * Starts false and becomes true after the first successful show; nothing resets it.
         */
        private boolean shown;
        private AppLovinInterstitialAdDialog dialog;

        AppLovinInterstitialWrapper(AppLovinInterstitialAdDialog dialog, AppLovinAd ad) {
            this.dialog = dialog;
            this.ad = ad;
        }

        @Override
        public Object getTrackingAd() {
            return this.dialog;
        }

        @Override
        public void show() {
            // After one show, or when there is no ad, the call only logs a warning and returns.
            if (!isValid()) {
                LoggerEx.w("AD.Loader.AppLItl", "#show isCalled but it's not valid");
                return;
            }
            dialog.showAndRender(ad);
            // Set only after showAndRender returns, so a call that throws leaves the wrapper still
            // valid.
            shown = true;
        }

        @Override
        public void destroy() {
        }

        @Override
        public boolean isValid() {
            // For example, a fresh wrapper with an ad is valid, and the same wrapper after show()
            // is not. Expiry is not checked here.
            return !shown && ad != null;
        }

        @Override
        public String getPrefix() {
            // Always the interstitial prefix, whatever prefix the AdInfo carried.
            return PREFIX_APPLOVIN_INTERSTITIAL;
        }
    }
}
