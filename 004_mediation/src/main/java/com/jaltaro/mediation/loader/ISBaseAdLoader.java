/*
 * Base for IronSource loaders; sets the unified network id to "ironsource" at construction, which
 * subclasses may overwrite.
 */
package com.jaltaro.mediation.loader;

import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.loader.NetworkUnifiedBaseAdLoader;

public abstract class ISBaseAdLoader extends NetworkUnifiedBaseAdLoader {

    ISBaseAdLoader(AdContext adContext) {
        super(adContext);
        super.ID_NETWORK_UNIFIED = "ironsource";
    }

}
