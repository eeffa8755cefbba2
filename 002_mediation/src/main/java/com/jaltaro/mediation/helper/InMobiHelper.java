/*
 * Starts the InMobi SDK at most once per process and converts InMobi results into this ad
 * framework's terms. The public initialize overloads drop null contexts and pass the rest to
 * postInitialize. postInitialize skips the work once the shared sInitialized flag is set, and
 * otherwise queues doInitialize as a TaskHelper UITask. doInitialize reads the app key, claims the
 * flag, registers a GDPR listener and calls InMobiSdk.init with consent JSON from
 * buildGdprConsentJson. parseIMError and the banner size getters are stateless lookups used by the
 * loaders.
 */
package com.jaltaro.mediation.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.ushareit.ads.ContextUtils;
import com.ushareit.ads.GdprHelper;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.common.tasks.TaskHelper;
import com.ushareit.ads.innerapi.AdSourceInitializeHelper;
import com.ushareit.ads.logger.LoggerEx;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiHelper {
    /**
     * Set by the one doInitialize call that wins the compareAndSet and never reset, so later
     * initialize calls return early even if InMobi reported an init error.
     */
    private static AtomicBoolean sInitialized = new AtomicBoolean(false);

    private InMobiHelper() {
    }

    public static void initialize(Activity activity) {
        if (activity == null) {
            return;
        }
        postInitialize(activity);
    }

    public static void initialize(Application application) {
        if (application == null) {
            return;
        }
        postInitialize(application);
    }

    public static void initialize(final Context context) {
        if (context == null) {
            return;
        }
        postInitialize(context);
    }

    private static void postInitialize(final Context context) {
        // Only a quick early exit: several calls made before the flag flips can each queue a task,
        // and the compareAndSet in doInitialize decides which one proceeds.
        if (sInitialized.get()) {
            return;
        }

        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception e) {
                doInitialize(context);
            }
        });
    }

    private static void doInitialize(final Context context) {
        final String appkey = AdSourceInitializeHelper.getAdSourceAppKey(context, "InMobi");
        // The key is checked before the flag is claimed, so a missing key leaves sInitialized
        // false and a later initialize call can try again.
        if (TextUtils.isEmpty(appkey)) {
            Log.d("InMobiHelper", "initializeInMobiAd return: fetch app key fail!");
            return;
        }
        if (!sInitialized.compareAndSet(false, true)) {
            return;
        }
        // Registered before init, so later consent changes are pushed to the SDK with the
        // application context and a freshly built consent object.
        GdprHelper.getInstance().addGDPRListener(new GdprHelper.GDPRListener() {
            @Override
            public void onGDPRStatusChange(boolean isAgree) {
                InMobiSdk.updateGDPRConsent(buildGdprConsentJson(ContextUtils.getAplContext(), isAgree));
            }
        });

        InMobiSdk.init(context, appkey,
                buildGdprConsentJson(context, GdprHelper.getInstance().getEuAgree()),
                new SdkInitializationListener() {
                    @Override
                    public void onInitializationComplete(@Nullable Error error) {
                        if (error != null) {
                            LoggerEx.e("InMobiHelper", "InMobi Init failed -" + error.getMessage());
                        } else {
                            LoggerEx.d("InMobiHelper", "InMobi Init Successful");
                        }
                    }
                });
    }

    private static JSONObject buildGdprConsentJson(Context context, boolean isEUAgree) {
        JSONObject gdprConsent = new JSONObject();
        // For isEUAgree true the object is {"gdpr_consent_available":true,"gdpr":"1"}; for false
        // it holds false and "0". If put throws JSONException, the object is returned with
        // whatever keys were already added.
        try {
            gdprConsent.put("gdpr_consent_available", isEUAgree);
            gdprConsent.put("gdpr", isEUAgree ? "1" : "0");
        } catch (JSONException exception) {
        }

        return gdprConsent;
    }

    /**
     * Maps each listed status to an AdException code, and any status not listed keeps code 1.
     * Several statuses share a code: AD_ACTIVE and REPETITIVE_LOAD both give 9202, and NO_FILL
     * gives 1001. A null code throws NullPointerException at the switch.
     */
    public static AdException parseIMError(InMobiAdRequestStatus.StatusCode code) {
        int errorCode = 1;
        switch (code) {
            case AD_ACTIVE:
                errorCode = 9202;
                break;
            case INTERNAL_ERROR:
                errorCode = 2001;
                break;
            case EARLY_REFRESH_REQUEST:
                errorCode = 1002;
                break;
            case GET_SIGNALS_CALLED_WHILE_LOADING:
                errorCode = 9202;
                break;
            case REPETITIVE_LOAD:
                errorCode = 9202;
                break;
            case REQUEST_INVALID:
                errorCode = 1003;
                break;
            case REQUEST_PENDING:
                errorCode = 1002;
                break;
            case REQUEST_TIMED_OUT:
                errorCode = 9008;
                break;
            case SERVER_ERROR:
                errorCode = 2000;
                break;
            case NETWORK_UNREACHABLE:
                errorCode = 1000;
                break;
            case NO_FILL:
                errorCode = 1001;
                break;
        }
        return new AdException(errorCode);
    }

    /**
     * bannerSize must be non-null. "inmobibanner-300x250" gives 300, and any unknown string gives
     * -1, while getBannerHeight gives 50 for the same input.
     */
    public static int getBannerWidth(String bannerSize) {
        if (bannerSize.equals("inmobibanner-320x50")) {
            return 320; // 320x50
        } else if (bannerSize.equals("inmobibanner-300x250")) {
            return 300; // 300x250
        } else if (bannerSize.equals("inmobibanner-720x180")) {
            return 720; // 720x180
        }

        return -1;
    }

    /**
     * Reads the same prefixes as getBannerWidth: "inmobibanner-720x180" gives 180, and an unknown
     * prefix gives 50, the height of the 320x50 size.
     */
    public static int getBannerHeight(String bannerSize) {
        if (bannerSize.equals("inmobibanner-320x50")) {
            return 50; // 320x50
        } else if (bannerSize.equals("inmobibanner-300x250")) {
            return 250; // 300x250
        } else if (bannerSize.equals("inmobibanner-720x180")) {
            return 180; // 720x180
        }

        return 50;
    }
}
