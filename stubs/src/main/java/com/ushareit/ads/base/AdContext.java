// Replacement of the host mediation framework (not served anywhere): the context a loader is built with.
package com.ushareit.ads.base;

import android.content.Context;

public class AdContext {

    private final Context mContext;

    public AdContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
