// Stand-in for the IronSource SDK (the SDK is a client of ad services that can't be reached here): an error the
// SDK reports, with its code.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {

    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "IronSourceError " + errorCode + ": " + errorMessage;
    }
}
