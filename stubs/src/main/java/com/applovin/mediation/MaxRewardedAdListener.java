package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK's rewarded ad listener.
 */
public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
