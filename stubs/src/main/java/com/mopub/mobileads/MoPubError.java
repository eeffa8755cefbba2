// Stand-in for the MoPub SDK (the SDK is a client of ad services that can't be reached here): an error of any format.
package com.mopub.mobileads;

public interface MoPubError {
}
