/*
 * Sets the unified network id to "adcolony" for AdColony loaders built on
 * NetworkUnifiedBaseAdLoader.
 */
package com.jaltaro.mediation.loader;

import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.loader.NetworkUnifiedBaseAdLoader;

public abstract class AdColonyBaseAdLoader extends NetworkUnifiedBaseAdLoader {

    public AdColonyBaseAdLoader(AdContext adContext) {
        super(adContext);
        ID_NETWORK_UNIFIED = "adcolony";
    }
}
