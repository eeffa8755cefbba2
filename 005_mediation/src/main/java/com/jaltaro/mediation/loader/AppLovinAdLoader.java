/*
 * Loads one AppLovin native ad per request through the SDK's native ad service and hands it to the
 * mediation framework. isSupport screens the request by prefix, OS level, a remembered no-fill and
 * a feature switch before deferring to the parent. doStartLoad stamps a start time in the AdInfo
 * extras, triggers SDK startup and consent, and then loadNativeAd's listener either wraps the
 * first ad or maps the SDK error code to a framework code. A 204 response flags the placement, so
 * later isSupport and doStartLoad calls fail fast with 1001.
 */
package com.jaltaro.mediation.loader;

import android.os.Build;
import android.text.TextUtils;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.nativeAds.AppLovinNativeAdService;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.jaltaro.mediation.helper.AppLovinHelper;
import com.ushareit.ads.GdprHelper;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.AdWrapper;
import com.ushareit.ads.feature.FeaturesManager;
import com.ushareit.ads.loader.NetworkUnifiedBaseAdLoader;
import com.ushareit.ads.logger.LoggerEx;

import java.util.ArrayList;
import java.util.List;

/**
 * AppLovin NativeAd Loader
 */
public class AppLovinAdLoader extends AppLovinBaseAdLoader {

    /**
     * Loaded ads are given one hour: 3600 * 1000 = 3,600,000 ms, and the L suffix makes the
     * product a long.
     */
    private long expireDuration = 3600 * 1000L;
    public static final String PREFIX_APPLOVIN = "applovin";

    public AppLovinAdLoader(AdContext adContext) {
        super(adContext);
        // Runs after the base constructor, which has already set ID_NETWORK_UNIFIED to the same
        // applovin value.
        sourceId = PREFIX_APPLOVIN;
    }

    @Override
    public int isSupport(AdInfo adInfo) {
        // The checks run in order and the first match wins; for example, a placement with a
        // recorded no-fill whose feature is also forbidden returns 1001, not 9001. The startsWith
        // test also matches the applovinitl and applovinbanner-320x50 prefixes.
        if (adInfo == null || TextUtils.isEmpty(adInfo.mPrefix) || !adInfo.mPrefix.startsWith(PREFIX_APPLOVIN)) {
            return 9003;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return 9002;
        } else if (hasNoFillError(adInfo)) {
            return 1001;
        } else if (FeaturesManager.isFeatureForbid(PREFIX_APPLOVIN)) {
            return 9001;
        }

        return super.isSupport(adInfo);
    }

    @Override
    protected void doStartLoad(final AdInfo info) {
        // Repeats the no-fill test, so a load that reaches here without isSupport still fails with
        // 1001 and never contacts the SDK.
        if (hasNoFillError(info)) {
            notifyAdError(info, new AdException(1001));
            return;
        }

        LoggerEx.d("AD.Loader.AppLNative", "doStartLoad() " + info.mPlacementId);

        // Both callbacks read "st" back to log load duration; if it were missing, the default of 0
        // would make the duration the full epoch time.
        info.putExtra("st", System.currentTimeMillis());
        // Does not wait for the SDK's completion callback; loadNativeAd runs straight after.
        AppLovinHelper.initialize(mAdContext.getContext());
        // Consent is refreshed from GdprHelper's EU agreement on every load.
        AppLovinPrivacySettings.setHasUserConsent(GdprHelper.getInstance().getEuAgree(), mAdContext.getContext());

        loadNativeAd(info);
    }

    private void loadNativeAd(final AdInfo info) {

        AppLovinNativeAdService nativeAdService =
                AppLovinSdk.getInstance(mAdContext.getContext()).getNativeAdService();
        nativeAdService.loadNextAd(new AppLovinNativeAdLoadListener() {
            @Override
            public void onNativeAdsLoaded(final List<AppLovinNativeAd> appLovinNativeAds) {

                // An empty result is reported as error code 1 rather than as a load.
                if (appLovinNativeAds.isEmpty()) {
                    AdException adException = new AdException(1, "loaded ads are empty");
                    notifyAdError(info, adException);
                    return;
                }

                List<AdWrapper> wrappers = new ArrayList<>();
                // Only the first ad is wrapped; any further ads in the list are dropped.
                AppLovinNativeAd appLovinNativeAd = appLovinNativeAds.get(0);
                wrappers.add(new AdWrapper(info, expireDuration, appLovinNativeAd, getAdKeyword(appLovinNativeAd)));

                final long duration = System.currentTimeMillis() - info.getLongExtra("st", 0L);

                LoggerEx.d("AD.Loader.AppLNative", "onAdLoaded() " + info.mPlacementId + ", duration: " + duration);

                notifyAdLoaded(info, wrappers);
            }

            @Override
            public void onNativeAdsFailedToLoad(int errorCode) {
                int adRequestErrorCode;
                // For example, 204 becomes 1001 and marks the placement no-fill, -103 becomes
                // 1000, -7 or -8 becomes 2000, and any other code, such as -1, becomes 1.
                switch (errorCode) {
                    case 204:
                        adRequestErrorCode = 1001;
                        setHasNoFillError(info);
                        break;
                    case -103:
                        adRequestErrorCode = 1000;
                        break;
                    case -8:
                    case -7:
                        adRequestErrorCode = 2000;
                        break;
                    default:
                        adRequestErrorCode = 1;
                }

                AdException adException = new AdException(adRequestErrorCode);

                long duration = System.currentTimeMillis() - info.getLongExtra("st", 0L);

                LoggerEx.d("AD.Loader.AppLNative", "onError() " + info.mPlacementId + " error: " +
                        adException.getMessage() + ", duration: " + duration);

                notifyAdError(info, adException);

            }

        });
    }

}
