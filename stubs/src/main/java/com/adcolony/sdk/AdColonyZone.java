// Stand-in for the AdColony SDK (the SDK is a client of ad services that can't be reached here): the
// zone of a request that was not filled; here only an invalid zone id is not filled.
package com.adcolony.sdk;

public class AdColonyZone {

    private final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() {
        return zoneId;
    }

    @Override
    public String toString() {
        return "zone '" + zoneId + "': invalid zone id";
    }
}
