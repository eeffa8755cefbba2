// Replacement of the host mediation framework (not served anywhere): the configuration a server
// would push, read here from the app's plain settings.
package com.ushareit.ads.config.base;

import android.content.Context;

public class CloudConfigEx {

    /** null for a key that was never set. */
    public static String getStringConfig(Context context, String key) {
        String value = new SettingsEx(context).get(key);
        return value.isEmpty() ? null : value;
    }
}
