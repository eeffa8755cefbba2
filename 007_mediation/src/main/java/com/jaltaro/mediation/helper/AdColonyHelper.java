/*
 * Keeps a comma-separated list of AdColony zone ids in static state and configures the AdColony
 * SDK with it, the app key from AdSourceInitializeHelper and GDPR options built from GdprHelper.
 * The list is read lazily from the settings key "adcolony_ad_ids" when it is empty. The
 * Application overload configures at most once, guarded by a flag. The zone overload, which the
 * loaders call before each request, appends any new zone and reconfigures with the whole list.
 */
package com.jaltaro.mediation.helper;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.ushareit.ads.ContextUtils;
import com.ushareit.ads.GdprHelper;
import com.ushareit.ads.config.base.SettingsEx;
import com.ushareit.ads.innerapi.AdSourceInitializeHelper;
import com.ushareit.ads.innerapi.SanAdInnerProxy;
import com.ushareit.ads.logger.LoggerEx;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdColonyHelper {

    /**
     * Set only by the Application overload, and only after a successful configure; the zone
     * overload neither reads nor sets it.
     */
    private static volatile AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Comma-separated zone ids shared by both initialize paths and getZoneIds.
     */
    private static String zoneIds = "";

    public static void initialize() {
        initialize(SanAdInnerProxy.getApplication());
    }

    /**
     * Example: with zoneIds "a,b", a call with "c" makes the list "a,b,c" and configures with all
     * three, while a later call with "b" returns at once.
     */
    public static void initialize(String zoneId) {
        // A zone already in the list, or an empty id, is not added again, and no reconfigure
        // happens.
        if (zoneId.isEmpty() || Arrays.asList(zoneIds.split(",")).contains(zoneId)) {
            return;
        }
        // If nothing is loaded yet, the new zone becomes the whole list, so getZoneIds then
        // returns it without reading settings.
        if (TextUtils.isEmpty(zoneIds)) {
            zoneIds = zoneId;
        } else {
            zoneIds = zoneIds + "," + zoneId;
        }

        String[] zoneIds = getZoneIds().split(",");
        AdColonyAppOptions options = buildAppOptions();
        String appId = AdSourceInitializeHelper.getAdSourceAppKey(SanAdInnerProxy.getApplication(), "AdColony");
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        // Passes the full accumulated list, not just the zone that was just added.
        AdColony.configure(SanAdInnerProxy.getApplication(), options, appId, zoneIds);
    }

    public static void initialize(Application application) {
        if (initialized.get()) {
            return;
        }

        AdColonyAppOptions options = buildAppOptions();

        String ids = getZoneIds();
        // An early return here or on a missing app key leaves the flag false, so a later call
        // tries again.
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        String[] zoneIds = ids.split(",");
        LoggerEx.d("AdColonyHelper", "zoneIds = " + Arrays.toString(zoneIds));
        String appId = AdSourceInitializeHelper.getAdSourceAppKey(application, "AdColony");
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        AdColony.configure(application, options, appId, zoneIds);
        initialized.set(true);
    }

    public static void setTestingMode(Context context) {
        LoggerEx.v("AdColonyHelper", "setTestingMode");
    }

    /**
     * Settings are consulted only while the list is empty, so a non-empty list is never refreshed
     * from settings.
     */
    public static String getZoneIds() {
        if (TextUtils.isEmpty(zoneIds)) {
            SettingsEx config = new SettingsEx(ContextUtils.getAplContext());
            zoneIds = config.get("adcolony_ad_ids");
        }
        return zoneIds;
    }

    /**
     * Agreement maps to consent "1" with GDPR required; anything else maps to consent "0" with
     * GDPR not required.
     */
    private static AdColonyAppOptions buildAppOptions() {
        boolean euAgree = GdprHelper.getInstance().getEuAgree();
        if (euAgree) {
            return new AdColonyAppOptions()
                    .setGDPRConsentString("1")
                    .setGDPRRequired(true);
        } else {
            return new AdColonyAppOptions()
                    .setGDPRConsentString("0")
                    .setGDPRRequired(false);
        }
    }

    /**
     * Only the exact id "adcolonybanner-320x50" gets 320 by 50; any other id gets -1 for width and
     * -2 for height.
     */
    public static int getBannerWidth(String id) {
        if (id.equals("adcolonybanner-320x50")) {
            return 320;
        }
        return -1;
    }

    public static int getBannerHeight(String id) {
        if (id.equals("adcolonybanner-320x50")) {
            return 50;
        }
        return -2;
    }
}
