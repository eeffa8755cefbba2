/*
 * Sets up the ad SDK once per process and translates the SDK's error strings and banner placement
 * ids into error codes and sizes. A call to initialize from any thread ends in initializeSdk on
 * the main thread. initializeSdk passes two guards, the class's own initStarted flag and the
 * shared AdSourceInitializeHelper flag, before it reads the app key and id, sets consent and
 * starts the SDK. notifyConsentStates uses the same initStarted flag to decide between pushing the
 * current consent and starting initialization.
 */
package com.jaltaro.mediation.helper;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.SDKInitStatusListener;
import com.ushareit.ads.GdprHelper;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.common.tasks.TaskHelper;
import com.ushareit.ads.innerapi.AdSourceInitializeHelper;
import com.ushareit.ads.logger.LoggerEx;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MIntegralHelper  {

    private static final String TAG = "MIntegralHelper";
    /**
     * Set to true by the first initializeSdk call that has a non-null context and is never reset,
     * so later calls return early.
     */
    private static AtomicBoolean initStarted = new AtomicBoolean(false);

    /**
     * Can be called from any thread: on the main looper it initializes inline, and otherwise it
     * hands the work to TaskHelper as a UITask whose callback runs initializeSdk.
     */
    public static void initialize(final Context context) {
        Log.v(TAG,"initialize");
        if (Looper.myLooper() == Looper.getMainLooper()) {
            initializeSdk(context);
        } else {
            TaskHelper.exec(new TaskHelper.UITask() {
                @Override
                public void callback(Exception e) {
                    initializeSdk(context);
                }
            });
        }
    }

    public static void initialize(Application application) { initialize((Context) application); }

    /**
     * If initialization has started or the plugin status is already COMPLETED, the SDK is given the
     * current consent; otherwise initialization is started. Any Throwable, including from the SDK
     * factory, is swallowed.
     */
    public static void notifyConsentStates(Context context) {

        try {
            MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
            if (initStarted.get() || MIntegralSDK.PLUGIN_LOAD_STATUS.COMPLETED == sdk.getStatus()) {
                // SDK initialized or starting: only the consent is updated.
                sdk.setConsentStatus(context, GdprHelper.getInstance().getEuAgree() ? 1 : 0);
                return;
            }
            MIntegralHelper.initialize(context);
        } catch (Throwable e){}
    }
    public static void setTestingMode(Context context) {
        LoggerEx.v(TAG, "setTestingMode");
    }

    private static void initializeSdk(final Context context) {

        if(context == null) {
            LoggerEx.v(TAG, "initializeMIntegralAds return: context is null");
            return;
        }
        // The flag is claimed before the key and id are fetched, so if the fetch fails, later
        // calls still return here and no new attempt is made.
        if(!initStarted.compareAndSet(false, true)) {
            return;
        }

        String[] mintegral_app_key_id = fetchAppKeyAndId(context);
        if (mintegral_app_key_id == null || mintegral_app_key_id.length != 2) {
            LoggerEx.v(TAG, "initializeMIntegralAds return: fetch app key and id fail!");
            return;
        }

        // A second, shared flag means the SDK is not started again if it is already marked
        // initialized through AdSourceInitializeHelper.
        if(AdSourceInitializeHelper.mIsMIntegralAdInitialized.compareAndSet(false, true)) {
            LoggerEx.v(TAG, "initialize ...");
            final long startTime = System.currentTimeMillis();
            String appKey = mintegral_app_key_id[0];
            String appId = mintegral_app_key_id[1];
            LoggerEx.d(TAG, "appId = " + appId + "  appKey = " + appKey);
            MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
            Map<String, String> config = sdk.getMTGConfigurationMap(appId, appKey);
            // Consent is set before init, so the SDK starts with the current EU agreement (1
            // agreed, 0 not).
            sdk.setConsentStatus(context, GdprHelper.getInstance().getEuAgree() ? 1 : 0);
            sdk.init(config, context, new SDKInitStatusListener() {
                @Override
                public void onInitSuccess() {
                    LoggerEx.v(TAG, "initialize success \uff0cduration: " + (System.currentTimeMillis() - startTime));
                }

                @Override
                public void onInitFail() {
                    LoggerEx.v(TAG, "initialize fail");
                }
            });
        }
    }

    /**
     * The configured value must split on "_" into exactly two parts, the key first and the id
     * second. For example, "abc_123" gives key "abc" and id "123". "a_b_c" gives three parts and
     * returns null, and "abc_" splits to just ["abc"] because trailing empty strings are dropped,
     * so it also returns null.
     */
    private static String[] fetchAppKeyAndId(Context context) {
        String metaValue = AdSourceInitializeHelper.getAdSourceAppKey(context, "Mintegral");
        if (TextUtils.isEmpty(metaValue)) {
            Log.e(TAG,"Init MIntegral sdk cannot find MIntegral pubId, please check <meta-data com.mintegral.msdk.APPLICATION_KEY_AND_ID> in Manifest");
            return null;
        }
        String pubIdArr[] = metaValue.split("_");
        if (pubIdArr.length != 2) {
            Log.e(TAG,"Init MIntegral sdk find MIntegral pubId error, please check <meta-data com.mintegral.msdk.APPLICATION_KEY_AND_ID> in Manifest");
            return null;
        }
        return pubIdArr;
    }

    public  interface TestInfo {
        String testAppId = "your-app-key_your-app-id";

        String mPlacementId_native = "ad:mv_000000-000000";
        String mPlacementId_Interstitial = "ad:mvitl_000000-000000";
        String mPlacementId_Interstitial_video = "ad:mvitlv_000000-000000";
    }

    /**
     * Strings the switch does not list keep code 1. A null string would throw in the switch, so
     * callers screen empty reasons first. For example, "EXCEPTION_TIMEOUT" gives an AdException
     * with 9008.
     */
    public static AdException parseMVError(String error) {
        int errorCode = 1;
        switch (error) {
            case "EXCEPTION_SIGN_ERROR" :
            case "EXCEPTION_UNIT_NOT_FOUND" :
            case "EXCEPTION_UNIT_ID_EMPTY" :
            case "EXCEPTION_UNIT_NOT_FOUND_IN_APP" :
            case "EXCEPTION_UNIT_ADTYPE_ERROR" :
            case "EXCEPTION_APP_NOT_FOUND" :
            case "EXCEPTION_APP_ID_EMPTY" :
            case "EXCEPTION_FILTER_BY_PLACEMENTID_INCONSISTENT" : errorCode = 1003;break;
            case "EXCEPTION_TIMEOUT" : errorCode = 9008;break;
            case "EXCEPTION_RETURN_EMPTY" : errorCode = 1001;break;
            case "EXCEPTION_IV_RECALLNET_INVALIDATE" : errorCode = 1006;break;

            case "data load failed, errorMsg is Network error,please check" : errorCode = 1000;break;
        }
        return new AdException(errorCode);
    }


    /**
     * Needs an exact match and returns -1 for an unknown id. Passing the result of getPrefix
     * always gives a known width.
     */
    public static int getBannerWidth(String placementId) {
        if(placementId.equals("mvbanner-320x50")) {
           return 320;
        }else if(placementId.equals("mvbanner-300x250")) {
            return 300;
        }else if(placementId.equals("mvbanner-720x180")) {
            return 720;
        }
        return -1;
    }
    
    /**
     * Unlike getBannerWidth, an unknown id falls back to 50, the 320x50 height.
     */
    public static int getBannerHeight(String placementId) {
        if(placementId.equals("mvbanner-320x50")) {
            return 50;
        }else if(placementId.equals("mvbanner-300x250")) {
            return 250;
        }else if(placementId.equals("mvbanner-720x180")) {
            return 180;
        }
        return 50;
    }

    /**
     * Matches by substring and falls back to the 320x50 prefix. For example, "mvbanner-300x250_x"
     * gives "mvbanner-300x250".
     */
    public static String getPrefix(String placementId) {
        if (placementId.contains("mvbanner-320x50")) return "mvbanner-320x50";
        if (placementId.contains("mvbanner-300x250")) return "mvbanner-300x250";
        if (placementId.contains("mvbanner-720x180")) return "mvbanner-720x180";
        return "mvbanner-320x50";
    }
}
