// Stand-in for the AdColony SDK (the SDK is a client of ad services that can't be reached here): the
// reward of a rewarded ad's show, its type and amount.
package com.adcolony.sdk;

public class AdColonyReward {

    private final String name;
    private final int amount;

    AdColonyReward(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }

    public String getRewardName() {
        return name;
    }

    public int getRewardAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return amount + " " + name;
    }
}
