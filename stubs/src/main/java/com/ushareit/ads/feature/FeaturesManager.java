// Replacement of the host mediation framework (not served anywhere): features the app's settings
// switch off.
package com.ushareit.ads.feature;

import com.ushareit.ads.ContextUtils;
import com.ushareit.ads.config.base.SettingsEx;

public class FeaturesManager {

    /** True when the setting "forbid_&lt;key&gt;" is "true". */
    public static boolean isFeatureForbid(String key) {
        return "true".equals(new SettingsEx(ContextUtils.getAplContext()).get("forbid_" + key));
    }
}
