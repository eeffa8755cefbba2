// Stand-in for the Mintegral SDK (the SDK is a client of ad services that can't be reached here): loads one native
// ad for a placement and unit; a registered view gives its impression when attached and its click.
package com.mintegral.msdk.out;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mintegral.msdk.MIntegralConstans;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandIn;

public class MtgNativeHandler {

    private final Map<String, Object> properties;
    private NativeListener.NativeAdListener adListener;

    public MtgNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(MIntegralConstans.PLACEMENT_ID, placementId);
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        adListener = listener;
    }

    /**
     * This stub discards the tracking listener, so no redirection, download or loading callbacks
     * ever arrive, unlike the Mintegral SDK, which reports those events to it after a click.
     */
    public void setTrackingListener(NativeListener.NativeTrackingListener listener) {
    }

    /** A request without a unit id is refused as invalid. */
    public void load() {
        final String placementId = String.valueOf(properties.get(MIntegralConstans.PLACEMENT_ID));
        final Object unitId = properties.get("unit_id");
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (unitId == null || TextUtils.isEmpty(unitId.toString())) {
                    adListener.onAdLoadError("EXCEPTION_UNIT_ID_EMPTY");
                } else {
                    adListener.onAdLoaded(Collections.singletonList(new Campaign(placementId, unitId.toString())), 0);
                }
            }
        });
    }

    public void registerView(View view, Campaign campaign) {
        registerView(view, Collections.singletonList(view), campaign);
    }

    public void registerView(View view, List<View> clickViews, final Campaign campaign) {
        StandIn.whenAttached(view, new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onLoggingImpression(0);
                }
            }
        });
        for (View clickView : clickViews) {
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adListener != null) {
                        adListener.onAdClick(campaign);
                    }
                }
            });
        }
    }

    public void release() {
        adListener = null;
    }
}
