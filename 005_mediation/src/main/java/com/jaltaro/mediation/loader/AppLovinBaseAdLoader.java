/*
 * Shared parent of the AppLovin native and interstitial loaders; it sets their network-unified id
 * to applovin.
 */
package com.jaltaro.mediation.loader;

import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.loader.NetworkUnifiedBaseAdLoader;

public abstract class AppLovinBaseAdLoader extends NetworkUnifiedBaseAdLoader {
    public AppLovinBaseAdLoader(AdContext adContext) {
        super(adContext);
        ID_NETWORK_UNIFIED = AppLovinAdLoader.PREFIX_APPLOVIN;
    }
}
