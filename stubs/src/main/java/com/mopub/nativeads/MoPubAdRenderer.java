// Stand-in for the MoPub SDK (the SDK is a client of ad services that can't be reached here): what lays a native ad out.
package com.mopub.nativeads;

public interface MoPubAdRenderer {
}
