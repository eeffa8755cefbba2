// Stand-in for the AdColony SDK (the SDK is a client of ad services that can't be reached here): the
// options of one ad request; none are used here.
package com.adcolony.sdk;

public class AdColonyAdOptions {
}
