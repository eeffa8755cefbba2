// Stand-in for the Fyber SDK (the SDK is a client of ad services that can't be reached here): why a
// request failed.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    INVALID_INPUT
}
