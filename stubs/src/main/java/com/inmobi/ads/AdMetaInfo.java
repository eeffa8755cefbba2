// Stand-in for the InMobi SDK (the SDK is a client of ad services that can't be reached here): facts
// about a loaded ad; no auction runs here, so its bid is 0.
package com.inmobi.ads;

public class AdMetaInfo {

    AdMetaInfo() {
    }

    public double getBid() {
        return 0;
    }
}
