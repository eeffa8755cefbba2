// Stand-in for the MoPub SDK (the SDK is a client of ad services that can't be reached here): requests one
// native ad for an ad unit; the ad comes as a StaticNativeAd whatever renderers are registered.
package com.mopub.nativeads;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import standin.StandIn;

public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
    }

    /** A request without an ad unit id is refused as invalid. */
    public void makeRequest(RequestParameters requestParameters) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onNativeFail(NativeErrorCode.NETWORK_INVALID_REQUEST);
                } else {
                    listener.onNativeLoad(new NativeAd(new StaticNativeAd(adUnitId)));
                }
            }
        });
    }
}
