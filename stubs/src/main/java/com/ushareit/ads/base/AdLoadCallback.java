// Replacement of the host mediation framework (not served anywhere): what the one who asked for a
// load (BaseAdLoader.requestLoad) hears back, the result and then the shown ad's events.
package com.ushareit.ads.base;

import java.util.List;
import java.util.Map;

public interface AdLoadCallback {

    void onAdLoaded(AdInfo adInfo, List<AdWrapper> adWrappers);

    void onAdError(AdInfo adInfo, AdException exception);

    void onAdImpression(AdWrapper adWrapper);

    void onAdClicked(AdWrapper adWrapper);

    void onAdExtraEvent(int event, AdWrapper adWrapper, Map<String, ?> extras);
}
