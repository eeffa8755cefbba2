// Stand-in for the Fyber SDK (the SDK is a client of ad services that can't be reached here): what
// shows a spot's ad, bound to the spot it was added to.
package com.fyber.inneractive.sdk.external;

public abstract class InneractiveUnitController {

    InneractiveAdSpot spot;

    InneractiveUnitController() {
    }

    /** Why an ad could not be displayed. */
    public static class AdDisplayError extends Exception {
        AdDisplayError(String message) {
            super(message);
        }
    }
}
