// Replacement of the host mediation framework (not served anywhere): each network's app key, from
// the app's settings, and the flags that say a network's SDK was started.
package com.ushareit.ads.innerapi;

import android.content.Context;

import com.ushareit.ads.config.base.SettingsEx;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdSourceInitializeHelper {

    public static final AtomicBoolean mIsMIntegralAdInitialized = new AtomicBoolean(false);
    public static final AtomicBoolean mIsAppLovinAdInitialized = new AtomicBoolean(false);
    public static final AtomicBoolean mIsFbAdInitialized = new AtomicBoolean(false);

    /** The setting "app_key_&lt;network&gt;", "" when the app gave none. */
    public static String getAdSourceAppKey(Context context, String network) {
        return new SettingsEx(context).get("app_key_" + network);
    }
}
