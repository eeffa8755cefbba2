/*
 * Initializes the Audience Network SDK and maps banner prefix strings to fixed pixel sizes.
 * Initialization runs only while a flag shared with AdSourceInitializeHelper is still false. The
 * size helpers compare exact strings, and a null argument throws NullPointerException.
 */
package com.jaltaro.mediation.helper;

import android.app.Application;
import android.content.Context;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.ushareit.ads.innerapi.AdSourceInitializeHelper;
import com.ushareit.ads.logger.LoggerEx;

public class FacebookHelper {
    public static void initialize(Application application) {
        if (application == null) {
            return;
        }
        // Delegates with the application context, so callers holding only an Application reach the
        // same flag-guarded path.
        initialize(application.getApplicationContext());
    }

    public static void initialize(Context context) {
        if (context == null) {
            return;
        }

        // getAndSet flips the shared flag atomically. If several load threads race here, only the
        // first one finds false and runs initialize, and every later call skips it.
        if (!AdSourceInitializeHelper.mIsFbAdInitialized.getAndSet(true)) {
            AudienceNetworkAds.initialize(context);
        }
    }

    public static void setTestingMode(Context context) {
        LoggerEx.v("FacebookHelper", "setTestingMode");
        AdSettings.setTestMode(true);
    }

    public static int getBannerWidth(String prefix) {
        int width;
        if (prefix.equals("fbbanner-320x50")) {
            width = 320;
        } else if(prefix.equals("fbbanner-300x250")) {
            width = 300;
        } else {
            // Any other prefix gives -1, while getBannerHeight falls back to 50. For example,
            // "fbbanner-728x90" yields width -1 and height 50.
            width = -1;
        }
        return width;
    }

    public static int getBannerHeight(String prefix) {
        int height;
        if(prefix.equals("fbbanner-300x250")) {
            height = 250;
        } else {
            height = 50;
        }
        return height;
    }

    /**
     * Matches by substring and tests 320x50 first. For example, "top_fbbanner-300x250" gives
     * "fbbanner-300x250", and input with neither size gives "fbbanner-320x50".
     */
    public static String getPrefix(String input) {
        String prefix;
        if(input.contains("fbbanner-320x50")) {
            prefix = "fbbanner-320x50";
        } else if(input.contains("fbbanner-300x250")) {
            prefix = "fbbanner-300x250";
        } else {
            prefix = "fbbanner-320x50";
        }
        return prefix;
    }

}
