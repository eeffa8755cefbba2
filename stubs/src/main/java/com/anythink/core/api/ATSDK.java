// Stand-in for the TopOn SDK (the SDK is a client of ad services that can't be reached here): the SDK's
// start-up with the app's id and key. It has no callback; it logs whether it started.
package com.anythink.core.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class ATSDK {

    private static final String TAG = "ATSDK";

    /** Starts with a non-empty app id and key. Loads never wait for it. */
    public static void init(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            Log.w(TAG, "init failed: empty app id or key (appId=" + appId + ", appKey=" + appKey + ")");
        } else {
            Log.i(TAG, "init ok: appId=" + appId + ", appKey=" + appKey);
        }
    }

    public static void setNetworkLogDebug(boolean debug) {
        Log.i(TAG, "network log debug " + debug);
    }
}
