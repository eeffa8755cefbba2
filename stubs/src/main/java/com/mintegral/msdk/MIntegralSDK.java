// Stand-in for the Mintegral SDK (the SDK is a client of ad services that can't be reached here): the SDK
// object that starts once with the app's id and key and takes the user's consent (written to the log
// under the tag "Mintegral", at start-up and after).
package com.mintegral.msdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mintegral.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

import standin.StandIn;

public class MIntegralSDK {

    public enum PLUGIN_LOAD_STATUS { INITIAL, COMPLETED }

    private static final String TAG = "Mintegral";

    private PLUGIN_LOAD_STATUS status = PLUGIN_LOAD_STATUS.INITIAL;

    public PLUGIN_LOAD_STATUS getStatus() {
        return status;
    }

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> config = new HashMap<>();
        config.put("appId", appId);
        config.put("appKey", appKey);
        return config;
    }

    public void setConsentStatus(Context context, int consent) {
        Log.d(TAG, "consent " + consent);
    }

    /** Succeeds with a non-empty app id and key. */
    public void init(Map<String, String> config, Context context, final SDKInitStatusListener listener) {
        final boolean ok = !TextUtils.isEmpty(config.get("appId")) && !TextUtils.isEmpty(config.get("appKey"));
        if (ok) {
            status = PLUGIN_LOAD_STATUS.COMPLETED;
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onInitSuccess();
                } else {
                    listener.onInitFail();
                }
            }
        });
    }
}
