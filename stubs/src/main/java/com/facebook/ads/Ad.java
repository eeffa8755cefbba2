// Stand-in for the Facebook Audience Network SDK (the SDK is a client of ad services that can't be reached here):
// what every ad of the SDK is. Listeners are given the very ad object the app created.
package com.facebook.ads;

public interface Ad {
}
