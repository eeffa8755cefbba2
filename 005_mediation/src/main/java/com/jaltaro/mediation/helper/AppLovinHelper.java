/*
 * Starts the AppLovin SDK behind two flags and gives the size of the one fixed banner placement.
 * initialize returns early when the SDK already reports enabled, when mIsInitializing is set, or
 * when the shared flag in AdSourceInitializeHelper already says AppLovin is up. Only the SDK's
 * completion callback clears mIsInitializing and sets that shared flag, so callers never wait for
 * startup to finish.
 */
package com.jaltaro.mediation.helper;

import android.app.Application;
import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.ushareit.ads.innerapi.AdSourceInitializeHelper;
import com.ushareit.ads.logger.LoggerEx;

import java.util.concurrent.atomic.AtomicBoolean;

public class AppLovinHelper {
    /**
     * Set just before initializeSdk and cleared only in its callback; public and static so every
     * loader sees the same value.
     */
    public static AtomicBoolean mIsInitializing = new AtomicBoolean(false);

    public static void initialize(Application application) {
        initialize(application.getApplicationContext());
    }

    public static void setTestingMode(Context context) {
        LoggerEx.v("AppLovinHelper", "setTestingMode");
        // Only turns on verbose SDK logging; it does not call initialize.
        AppLovinSdk.getInstance(context).getSettings().setVerboseLogging(true);
    }

    public static void initialize(Context context) {
        if (AppLovinSdk.getInstance(context).isEnabled()) {
            return;
        }

        if (mIsInitializing.get() ||
                AdSourceInitializeHelper.mIsAppLovinAdInitialized.get()) {
            return;
        }

        mIsInitializing.set(true);

        AppLovinSdk.getInstance(context).initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration appLovinSdkConfiguration) {
                mIsInitializing.set(false);
                AdSourceInitializeHelper.mIsAppLovinAdInitialized.set(true);
            }
        });
    }


    /**
     * Only the exact id applovinbanner-320x50 gets a size (320 wide, 50 high); any other id gives
     * -1 here and -2 from getBannerHeight. A null id throws NullPointerException, because equals
     * is called on it.
     */
    public static int getBannerWidth(String placementId) {
        if (placementId.equals("applovinbanner-320x50")) {
            return 320;
        }
        return -1;
    }

    public static int getBannerHeight(String placementId) {
        if (placementId.equals("applovinbanner-320x50")) {
            return 50;
        }
        return -2;
    }

}
