// Replacement of the host mediation framework (not served anywhere): which build of the host runs.
package com.ushareit.ads.utils;

public class AdBuildUtils {

    /** This host is the SDK build, the one that apps embed. */
    public static boolean isSDK() {
        return true;
    }
}
