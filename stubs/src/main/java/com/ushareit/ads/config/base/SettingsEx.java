// Replacement of the host mediation framework (not served anywhere): the app's plain settings, kept
// in SharedPreferences, empty by default.
package com.ushareit.ads.config.base;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsEx {

    static final String FILE = "ad_settings";

    private final SharedPreferences mPreferences;

    public SettingsEx(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** "" for a key that was never set. */
    public String get(String key) {
        return mPreferences.getString(key, "");
    }

    public void set(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }
}
