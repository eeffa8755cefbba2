// Replacement of the host mediation framework (not served anywhere): facts about installed packages.
package com.ushareit.ads.common.utils;

import android.content.Context;

public class BasePackageUtils {

    public static boolean isInstallFromGP(Context context, String packageName) {
        try {
            return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(packageName));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
