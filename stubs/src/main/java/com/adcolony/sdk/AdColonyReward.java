// Stand-in for the AdColony SDK (the SDK is a client of ad services that can't be reached here): the
// reward of a rewarded ad's show, its type and amount, and whether the video was watched to its end.
package com.adcolony.sdk;

public class AdColonyReward {

    private final String name;
    private final int amount;
    private final boolean success;

    AdColonyReward(String name, int amount, boolean success) {
        this.name = name;
        this.amount = amount;
        this.success = success;
    }

    public String getRewardName() {
        return name;
    }

    public int getRewardAmount() {
        return amount;
    }

    public boolean success() {
        return success;
    }

    @Override
    public String toString() {
        return amount + " " + name;
    }
}
