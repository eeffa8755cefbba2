// Stand-in for the InMobi SDK (the SDK is a client of ad services that can't be reached here): why a
// request failed, a status code and a message.
package com.inmobi.ads;

public class InMobiAdRequestStatus {

    public enum StatusCode {
        AD_ACTIVE, INTERNAL_ERROR, EARLY_REFRESH_REQUEST, GET_SIGNALS_CALLED_WHILE_LOADING, REPETITIVE_LOAD,
        REQUEST_INVALID, REQUEST_PENDING, REQUEST_TIMED_OUT, SERVER_ERROR, NETWORK_UNREACHABLE, NO_FILL
    }

    private final StatusCode statusCode;
    private final String message;

    InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    /** A placement id of 0 or less is refused as an invalid request. */
    static InMobiAdRequestStatus invalidPlacement(long placementId) {
        return new InMobiAdRequestStatus(StatusCode.REQUEST_INVALID, "Invalid placement id " + placementId);
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
