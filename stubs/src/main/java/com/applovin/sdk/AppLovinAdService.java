// Stand-in for the AppLovin SDK (the SDK is a client of ad services that can't be reached here): loads an
// ad for a zone id; a blank zone id is refused as an invalid request (-7, one of the request
// errors the callers name), never as a no-fill.
package com.applovin.sdk;

import standin.StandIn;

public class AppLovinAdService {

    private static final int INVALID_ZONE = -7;

    AppLovinAdService() {
    }

    public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (zoneId == null || zoneId.trim().isEmpty()) {
                    listener.failedToReceiveAd(INVALID_ZONE);
                } else {
                    listener.adReceived(new Ad(zoneId));
                }
            }
        });
    }

    private static class Ad implements AppLovinAd {

        private final String zoneId;

        Ad(String zoneId) {
            this.zoneId = zoneId;
        }

        @Override
        public String toString() {
            return "AppLovin ad for zone " + zoneId;
        }
    }
}
