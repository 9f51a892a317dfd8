package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdService;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

/**
 * Stand-in for the AppLovin MAX SDK's rewarded ad: the user watches it to the end and is
 * rewarded, unless MaxAdService was told that the user closes this unit's ads early.
 */
public class MaxRewardedAd extends FullscreenAd<MaxRewardedAdListener> {

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        // A new ad comes back on each call; the SDK shares one instance per unit id.
        return new MaxRewardedAd(adUnitId);
    }

    @Override
    void watched(MaxRewardedAdListener listener, MaxAd ad) {
        if (MaxAdService.watchedToEnd(ad.getAdUnitId())) {
            listener.onUserRewarded(ad, new MaxReward());
        }
    }
}
