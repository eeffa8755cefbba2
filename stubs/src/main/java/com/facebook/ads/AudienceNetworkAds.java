// Stand-in for the Facebook Audience Network SDK (the SDK is a client of ad services that can't be reached here):
// the SDK's start-up. It takes no app key (the placement ids name the app), and a load never waits for it.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
