// Stand-in for the Facebook Audience Network SDK (the SDK is a client of ad services that can't be reached here):
// the rewarded video's listener.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
