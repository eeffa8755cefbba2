// Stand-in for the AdTiming SDK (the SDK is a client of ad services that can't be reached here): an error with its
// code. The stand-in gives x11 codes (111 start-up, 311 show) for an invalid request, which the
// project reads as a bad request (1003).
package com.adtiming.mediationsdk.utils.error;

public class AdTimingError {

    private final int code;
    private final String message;

    public AdTimingError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    @Override
    public String toString() {
        return "AdTimingError{code=" + code + ", message=" + message + "}";
    }
}
