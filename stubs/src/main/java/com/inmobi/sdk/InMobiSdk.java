// Stand-in for the InMobi SDK (the SDK is a client of ad services that can't be reached here): starts
// with the app's account id and the user's consent; a non-empty id succeeds, none fails. The consent
// it is given, at start-up and after, is written to the log under the tag "InMobiSdk".
package com.inmobi.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import standin.StandIn;

public class InMobiSdk {

    private static final String TAG = "InMobiSdk";

    public static void init(Context context, String accountId, JSONObject consent, final SdkInitializationListener listener) {
        Log.d(TAG, "consent " + consent);
        final Error error = TextUtils.isEmpty(accountId) ? new Error("account id is empty") : null;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitializationComplete(error);
                }
            }
        });
    }

    public static void updateGDPRConsent(JSONObject consent) {
        Log.d(TAG, "consent " + consent);
    }
}
