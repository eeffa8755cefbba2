// Stand-in for the MoPub SDK (the SDK is a client of ad services that can't be reached here): the reward of a watched video.
package com.mopub.common;

public interface MoPubReward {
    boolean isSuccessful();
}
