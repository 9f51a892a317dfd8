package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdListener;

/**
 * Stand-in for the AppLovin MAX SDK's app-open ad.
 */
public class MaxAppOpenAd extends FullscreenAd<MaxAdListener> {

    public MaxAppOpenAd(String adUnitId, Context context) {
        // The context is ignored here, unlike in the SDK, whose ad takes it.
        super(adUnitId);
    }
}
