/*
 * Base for Fyber loaders; it sets the unified network id to "fyber" after the superclass
 * constructor runs.
 */
package com.jaltaro.mediation.loader;

import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.loader.NetworkUnifiedBaseAdLoader;

public abstract class FyberBaseLoader extends NetworkUnifiedBaseAdLoader {

    public FyberBaseLoader(AdContext context) {
        super(context);
        ID_NETWORK_UNIFIED = "fyber";
    }
}
