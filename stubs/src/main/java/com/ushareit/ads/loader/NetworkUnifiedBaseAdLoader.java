// Replacement of the host mediation framework (not served anywhere): the base of the loaders that
// share one network id.
package com.ushareit.ads.loader;

import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.BaseAdLoader;

public abstract class NetworkUnifiedBaseAdLoader extends BaseAdLoader {

    protected String ID_NETWORK_UNIFIED;

    public NetworkUnifiedBaseAdLoader(AdContext context) {
        super(context);
    }
}
