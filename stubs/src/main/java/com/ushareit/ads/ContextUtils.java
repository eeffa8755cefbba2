// Replacement of the host mediation framework (not served anywhere): the application context.
package com.ushareit.ads;

import android.content.Context;

import com.ushareit.ads.innerapi.SanAdInnerProxy;

public class ContextUtils {

    /** The Application given to SanAdInnerProxy.init. */
    public static Context getAplContext() {
        return SanAdInnerProxy.getApplication();
    }
}
