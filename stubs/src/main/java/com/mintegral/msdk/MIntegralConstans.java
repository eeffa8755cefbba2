// Stand-in for the Mintegral SDK (the SDK is a client of ad services that can't be reached here): constants.
package com.mintegral.msdk;

public class MIntegralConstans {
    public static final String PLACEMENT_ID = "placement_id";
}
