// Stand-in for the MoPub SDK (the SDK is a client of ad services that can't be reached here): the errors of
// native ads. A request without an ad unit id fails with NETWORK_INVALID_REQUEST.
package com.mopub.nativeads;

import com.mopub.mobileads.MoPubError;

public enum NativeErrorCode implements MoPubError {
    NETWORK_NO_FILL, EMPTY_AD_RESPONSE, SERVER_ERROR_RESPONSE_CODE, UNEXPECTED_RESPONSE_CODE, NETWORK_INVALID_STATE,
    CONNECTION_ERROR, INVALID_REQUEST_URL, TOO_MANY_REQUESTS, INVALID_RESPONSE, IMAGE_DOWNLOAD_FAILURE,
    NETWORK_INVALID_REQUEST, NATIVE_ADAPTER_NOT_FOUND, NATIVE_RENDERER_CONFIGURATION_ERROR,
    NATIVE_ADAPTER_CONFIGURATION_ERROR, NETWORK_TIMEOUT
}
