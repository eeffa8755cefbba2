/*
 * Shared base for this package's loaders, which encode two SDK ids in one mPlacementId joined by
 * "-". The constructor sets the unified network id to "mv", which subclasses may overwrite after
 * calling super. Three parsers split that string, each logging and falling back to empty results
 * when it cannot.
 */
package com.jaltaro.mediation.loader;

import android.text.TextUtils;

import com.mintegral.msdk.MIntegralConstans;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.loader.NetworkUnifiedBaseAdLoader;
import com.ushareit.ads.logger.LoggerEx;

import java.util.HashMap;

public abstract class MIntegralBaseAdLoader extends NetworkUnifiedBaseAdLoader {

    private static final String TAG = "AD.Loader.Mv.Base";

    MIntegralBaseAdLoader(AdContext adContext) {
        super(adContext);
        // The interactive and interstitial loaders overwrite this with their own prefix after
        // super returns; the banner loader keeps "mv".
        ID_NETWORK_UNIFIED = "mv";
    }

    /**
     * 采取了拼接placementId和unitid作为adInfo.mPlacementId的办法。
     */
    public HashMap<String, Object> getAdParamId(String multiIds) {
        HashMap<String, Object> adProperties = new HashMap<>();
        // With no "-" the map stays empty. "p1-u1" yields placement "p1" and unit_id "u1", while
        // "p1-u1-x" has three parts and both become "". Because split drops trailing empty
        // strings, "p1-" gives one part and also ends with "".
        if (!TextUtils.isEmpty(multiIds) && multiIds.contains("-")) {
            String[] split = multiIds.split("-");
            if (split.length == 2) {
                adProperties.put(MIntegralConstans.PLACEMENT_ID, split[0]);
                adProperties.put("unit_id", split[1]);
            } else {
                adProperties.put(MIntegralConstans.PLACEMENT_ID, "");
                adProperties.put("unit_id", "");
                LoggerEx.d(TAG, "#getAdParamId parse fail, placementId=" + multiIds);
            }
        } else {
            // no unitid in the placement id
            LoggerEx.d(TAG, "#getAdParamId parse fail, placementId=" + multiIds);
        }
        return adProperties;
    }

    public String getRealPlacementId(String multiIds) {
        if (!TextUtils.isEmpty(multiIds) && multiIds.contains("-")) {
            String[] split = multiIds.split("-");
            // Takes the first part whatever the count: "p1-u1-x" yields "p1", and "-u1" yields "".
            return split[0];
        } else {
            // no unitid in the placement id
            LoggerEx.d(TAG, "#getRealPlacementId parse fail, placementId=" + multiIds);
            return "";
        }
    }

    public String getUnitId(String multiIds) {
        if (!TextUtils.isEmpty(multiIds) && multiIds.contains("-")) {
            String[] split = multiIds.split("-");
            // Requires exactly two parts, as getAdParamId does, so "p1-u1-x" and "p1-" both give
            // "".
            if (split.length == 2) {
                return split[1];
            } else {
                LoggerEx.d(TAG, "#getUnitId parse fail, placementId=" + multiIds);
                return "";
            }
        } else {
            // no unitid in the placement id
            LoggerEx.d(TAG, "#getUnitId parse fail, placementId=" + multiIds);
            return "";
        }
    }

}
