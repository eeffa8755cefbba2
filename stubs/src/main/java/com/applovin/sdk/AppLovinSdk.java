// Stand-in for the AppLovin SDK (the SDK is a client of ad services that can't be reached here): the SDK
// object, one per process: it starts when asked (it is given no key, so the start succeeds) and
// holds the ad services. A native load takes no zone id and always gives one ad.
package com.applovin.sdk;

import android.content.Context;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.nativeAds.AppLovinNativeAdService;

import java.util.Collections;

import standin.StandIn;

public class AppLovinSdk {

    private static final AppLovinSdk sdk = new AppLovinSdk();

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinAdService adService = new AppLovinAdService();
    private final AppLovinNativeAdService nativeAdService = new NativeAdService();
    private volatile boolean enabled;

    private AppLovinSdk() {
    }

    public static AppLovinSdk getInstance(Context context) {
        return sdk;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void initializeSdk(final SdkInitializationListener listener) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                enabled = true;
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public AppLovinNativeAdService getNativeAdService() {
        return nativeAdService;
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static class NativeAdService implements AppLovinNativeAdService {

        @Override
        public void loadNextAd(final AppLovinNativeAdLoadListener listener) {
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    listener.onNativeAdsLoaded(Collections.<AppLovinNativeAd>singletonList(new NativeAd()));
                }
            });
        }
    }

    private static class NativeAd implements AppLovinNativeAd {

        @Override
        public String toString() {
            return "AppLovin native ad";
        }
    }
}
