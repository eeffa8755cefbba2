/*
 * Shared base for the Facebook loaders; it sets the network id to "fb" and the maximum ad count to
 * six.
 */
package com.jaltaro.mediation.loader;

import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.loader.NetworkUnifiedBaseAdLoader;

public abstract class FbBaseAdLoader extends NetworkUnifiedBaseAdLoader {

    FbBaseAdLoader(AdContext context) {
        super(context);
        ID_NETWORK_UNIFIED = "fb";
        mMaxAdCount = 6;
    }

}
