// Stand-in for the AdColony SDK (the SDK is a client of ad services that can't be reached here): hears
// the reward of a rewarded ad's show.
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
