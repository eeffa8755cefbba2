// Replacement of the host mediation framework (not served anywhere): the host's ad prefixes.
package com.ushareit.ads.constants;

import com.ushareit.ads.utils.AdBuildUtils;

public class AdsConstants {

    public static class AdPrefix {
        private static final String MOPUB_BANNER = AdBuildUtils.isSDK() ? "mopubbanner" : "mopbanner";
        public static final String PREFIX_MOPUB_BANNER_320_50 = MOPUB_BANNER + "-320x50";
        public static final String PREFIX_MOPUB_BANNER_300_250 = MOPUB_BANNER + "-300x250";
    }
}
