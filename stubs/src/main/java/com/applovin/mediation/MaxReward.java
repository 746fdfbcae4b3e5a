// Stand-in for an AppLovin MAX reward (com.applovin.mediation.MaxReward): the amount only.
package com.applovin.mediation;

public interface MaxReward {
    int getAmount();
}
