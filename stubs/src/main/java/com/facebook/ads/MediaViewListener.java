// Stand-in for the Facebook Audience Network SDK (the SDK is a client of ad services that can't be reached here):
// the media view's listener (the project only clears it).
package com.facebook.ads;

public interface MediaViewListener {
}
