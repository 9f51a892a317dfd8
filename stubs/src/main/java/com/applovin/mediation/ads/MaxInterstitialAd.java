package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

/**
 * Stand-in for the AppLovin MAX SDK's interstitial ad.
 */
public class MaxInterstitialAd extends FullscreenAd<MaxAdListener> {

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        // The activity is ignored here, unlike in the SDK, whose interstitial takes it.
        super(adUnitId);
    }
}
