/*
 * Converts MoPub failures into the framework's AdException codes and reports them, as the shared
 * error path for MoPub loaders. reportError picks one of two mapping tables from the runtime type
 * of the error. When the mapped code is 1001 it records a no-fill mark on the loader, then passes
 * the exception to notifyAdError. The base class itself only fixes the unified network id to
 * "mopub" for subclasses such as the interstitial loader. The banner loader calls reportError
 * statically.
 */
package com.jaltaro.mediation.loader;

import com.mopub.mobileads.MoPubError;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.nativeads.NativeErrorCode;
import com.ushareit.ads.base.AdContext;
import com.ushareit.ads.base.AdException;
import com.ushareit.ads.base.AdInfo;
import com.ushareit.ads.base.BaseAdLoader;
import com.ushareit.ads.loader.NetworkUnifiedBaseAdLoader;
import com.ushareit.ads.logger.LoggerEx;

public abstract class MopubBaseAdLoader extends NetworkUnifiedBaseAdLoader {
    public static final String TAG = "AD.Loader.MoPub";

    MopubBaseAdLoader(AdContext context) {
        super(context);
        ID_NETWORK_UNIFIED = "mopub";
    }

    // Maps a MoPub error to an AdException code and reports the failed load to the loader.
    static void reportError(BaseAdLoader loader, AdInfo info, MoPubError errorCode) {
        // Returns without reporting anything when either is missing, so the caller receives no
        // error callback at all.
        if (loader == null || info == null) {
            return;
        }
        LoggerEx.d(TAG, "onMoPubAdLoadFailure: [%s] " + errorCode, info.mPlacementId);
        // 1 is the fallback for a null error or one of neither known type; both instanceof tests
        // fail for null.
        int errorCodeInt = 1;
        if (errorCode instanceof MoPubErrorCode) {
            errorCodeInt = parseMoPubError((MoPubErrorCode) errorCode);
        } else if (errorCode instanceof NativeErrorCode) {
            errorCodeInt = parseNativeError((NativeErrorCode) errorCode);
        }
        // hasNoFillError later reads this mark in isSupport and doStartLoad, so one no-fill result
        // blocks further loads for that request info.
        if (errorCodeInt == 1001) {
            loader.setHasNoFillError(info);
        }
        // The message is the MoPub code's text when an error is present; otherwise only the number
        // is carried.
        AdException e = (errorCode == null ? new AdException(errorCodeInt) : new AdException(errorCodeInt, errorCode.toString()));
        // Uses the "st" extra set in doStartLoad; without it the default 0 turns this into the raw
        // current time.
        long loadDuration = System.currentTimeMillis() - info.getLongExtra("st", 0);
        LoggerEx.d(TAG, "onError() " + info.mPlacementId + " error: " + e.getMessage() + ", duration: " + loadDuration);
        loader.notifyAdError(info, e);
    }

    /**
     * Table for native ad error codes, where several codes share one value. For example
     * NETWORK_NO_FILL and EMPTY_AD_RESPONSE both give 1001, which reportError then treats as no
     * fill.
     */
    private static int parseNativeError(NativeErrorCode errorCode) {
        LoggerEx.d(TAG, "parseErrorCode: [%s] " + errorCode);
        int errorCodeInt = 1;
        // The guard is needed because a switch on a null enum throws NullPointerException.
        if (errorCode != null) {
            switch (errorCode) {
                case NETWORK_NO_FILL:
                case EMPTY_AD_RESPONSE:
                    errorCodeInt = 1001;
                    break;

                case SERVER_ERROR_RESPONSE_CODE:
                case UNEXPECTED_RESPONSE_CODE:
                case NETWORK_INVALID_STATE:
                    errorCodeInt = 2001;
                    break;

                case CONNECTION_ERROR:
                    errorCodeInt = 1000;
                    break;

                case INVALID_REQUEST_URL:
                    errorCodeInt = 1003;
                    break;

                case TOO_MANY_REQUESTS:
                    errorCodeInt = 1002;
                    break;

                case INVALID_RESPONSE:
                    errorCodeInt = 2000;
                    break;

                case IMAGE_DOWNLOAD_FAILURE:
                    errorCodeInt = 1008;
                    break;

                case NETWORK_INVALID_REQUEST:
                    errorCodeInt = 8001;
                    break;

                case NATIVE_ADAPTER_NOT_FOUND:
                case NATIVE_RENDERER_CONFIGURATION_ERROR:
                case NATIVE_ADAPTER_CONFIGURATION_ERROR:
                    errorCodeInt = 8002;
                    break;

                case NETWORK_TIMEOUT:
                    errorCodeInt = 8003;
                    break;

                // Any native code not listed above falls back to 1.
                default:
                    errorCodeInt = 1;
                    break;
            }
        }
        return errorCodeInt;
    }
    /**
     * Table for MoPubErrorCode, used by the banner and interstitial listeners. NO_FILL and
     * NETWORK_NO_FILL give 1001; NO_CONNECTION gives 1000 and NETWORK_TIMEOUT gives 8003.
     */
    private static int parseMoPubError(MoPubErrorCode errorCode) {
        LoggerEx.d(TAG, "parseErrorCode: [%s] " + errorCode);
        int errorCodeInt = 1;
        if (errorCode != null) {
            switch (errorCode) {
                case NO_FILL:
                case NETWORK_NO_FILL:
                    errorCodeInt = 1001;
                    break;

                case WARMUP:
                case SERVER_ERROR:
                    errorCodeInt = 2000;
                    break;

                case REWARDED_CURRENCIES_PARSING_ERROR:
                case INTERNAL_ERROR:
                    errorCodeInt = 2001;
                    break;

                case NO_CONNECTION:
                case NETWORK_INVALID_STATE:
                    errorCodeInt = 1000;
                    break;

                case TOO_MANY_REQUESTS:
                    errorCodeInt = 1002;
                    break;

                case CANCELLED:
                    errorCodeInt = 9000;
                    break;

                case MISSING_AD_UNIT_ID:
                case REWARD_NOT_SELECTED:
                    errorCodeInt = 8001;
                    break;

                case ADAPTER_NOT_FOUND:
                case ADAPTER_CONFIGURATION_ERROR:
                case RENDER_PROCESS_GONE_WITH_CRASH:
                case RENDER_PROCESS_GONE_UNSPECIFIED:
                case GDPR_DOES_NOT_APPLY:
                    errorCodeInt = 8002;
                    break;

                case MRAID_LOAD_ERROR:
                case VIDEO_NOT_AVAILABLE:
                case HTML_LOAD_ERROR:
                case INLINE_LOAD_ERROR:
                case FULLSCREEN_LOAD_ERROR:
                case VIDEO_CACHE_ERROR:
                case VIDEO_DOWNLOAD_ERROR:
                    errorCodeInt = 1008;
                    break;

                case NETWORK_TIMEOUT:
                    errorCodeInt = 8003;
                    break;

                // Unlisted codes fall back to 1, the same value reportError uses for unknown error
                // types.
                default:
                    errorCodeInt = 1;
                    break;
            }
        }
        return errorCodeInt;
    }
}
