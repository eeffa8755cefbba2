/*
 * Handles one-time setup and teardown of the Inneractive ad SDK, and maps a banner prefix to its
 * width and height. `initialize` returns early once the SDK reports it was initialized, and
 * otherwise reads the app key configured for the "Fyber" source. Both loaders call it before every
 * request.
 */
package com.jaltaro.mediation.helper;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.jaltaro.mediation.loader.FyberBannerAdLoader;
import com.ushareit.ads.innerapi.AdSourceInitializeHelper;
import com.ushareit.ads.logger.LoggerEx;

public class FyberHelper {
    /**
     * Delegates to the Context overload using the application context.
     */
    public static void initialize(Application application) {
        initialize(application.getApplicationContext());
    }

    /**
     * Only logs; it changes no SDK setting.
     */
    public static void setTestingMode(Context appContext) {
        LoggerEx.v("FyberHelper", "setTestingMode");
    }

    public static void initialize(Context appContext) {
        if (InneractiveAdManager.wasInitialized()) {
            return;
        }

        String appId = AdSourceInitializeHelper.getAdSourceAppKey(appContext, "Fyber");
        // A missing or empty key leaves the SDK uninitialized, and callers still go on to request
        // an ad.
        if (TextUtils.isEmpty(appId)) {
            LoggerEx.d("FyberHelper", "#initialize appKey isNull");
            return;
        }
        InneractiveAdManager.initialize(appContext, appId);
    }

    public static void destroy() {
        InneractiveAdManager.destroy();
    }

    /**
     * `prefix` must be non-null. `equals` needs an exact match, unlike the loader's `startsWith`
     * check, so a longer prefix that the loader accepts still yields -1 here.
     */
    public static int getBannerWidth(String prefix) {
        if (prefix.equals(FyberBannerAdLoader.PREFIX_FYBER_BANNER_320_50)) {
            return 320;
        }
        return -1;
    }

    /**
     * Same exact-match rule as `getBannerWidth`, and any other prefix yields -2.
     */
    public static int getBannerHeight(String prefix) {
        if (prefix.equals(FyberBannerAdLoader.PREFIX_FYBER_BANNER_320_50)) {
            return 50;
        }
        return -2;
    }
}
