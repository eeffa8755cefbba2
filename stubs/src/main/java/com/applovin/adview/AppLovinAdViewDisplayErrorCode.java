// Stand-in for the AppLovin SDK (the SDK is a client of ad services that can't be reached here): why a banner
// failed to display (no display fails here).
package com.applovin.adview;

public enum AppLovinAdViewDisplayErrorCode {
}
