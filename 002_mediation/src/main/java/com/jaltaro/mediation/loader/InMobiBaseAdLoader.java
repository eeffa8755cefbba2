/*
 * Shared parent of the InMobi native and banner loaders; after the parent constructor runs, it
 * sets the inherited ID_NETWORK_UNIFIED to "inmobi".
 */
package com.jaltaro.mediation.loader;

import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.loader.NetworkUnifiedBaseAdLoader;

/**
 * InMobi base ad loader
 */
public abstract class InMobiBaseAdLoader extends NetworkUnifiedBaseAdLoader {
    public InMobiBaseAdLoader(AdContext adContext) {
        super(adContext);
        ID_NETWORK_UNIFIED = "inmobi";
    }
}
