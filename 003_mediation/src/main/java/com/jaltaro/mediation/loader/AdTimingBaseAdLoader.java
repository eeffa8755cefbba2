/*
 * Common parent for the AdTiming loaders, setting the unified network ID to the "adtiming" prefix
 * for every subclass.
 */
package com.jaltaro.mediation.loader;

import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.loader.NetworkUnifiedBaseAdLoader;

public abstract class AdTimingBaseAdLoader extends NetworkUnifiedBaseAdLoader {
    public AdTimingBaseAdLoader(AdContext adContext) {
        super(adContext);
        ID_NETWORK_UNIFIED = AdTimingAdLoader.PREFIX_ADTIMING;
    }
}
