// Stand-in for the Facebook Audience Network SDK (the SDK is a client of ad services that can't be reached here):
// why a load failed. A blank placement id is refused as an invalid request.
package com.facebook.ads;

public class AdError {

    public static final int NETWORK_ERROR_CODE = 1000;
    public static final int NO_FILL_ERROR_CODE = 1001;
    public static final int LOAD_TOO_FREQUENTLY_ERROR_CODE = 1002;
    public static final int SERVER_ERROR_CODE = 2000;
    public static final int INTERNAL_ERROR_CODE = 2001;
    /** The request itself can't be served (this stand-in's code for it). */
    static final int INVALID_REQUEST_ERROR_CODE = 1003;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /** null when the placement id is usable, otherwise the invalid-request error. */
    static AdError checkRequest(String placementId) {
        if (placementId == null || placementId.trim().isEmpty()) {
            return new AdError(INVALID_REQUEST_ERROR_CODE, "Invalid request: empty placement id");
        }
        return null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
