package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the AppLovin MAX SDK's rendered native ad: a plain teal view, so a screen shows
 * where the native ad is.
 */
public class MaxNativeAdView extends View {

    /**
     * The SDK's view is a FrameLayout; this one is bare.
     */
    public MaxNativeAdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0, 150, 136));
    }
}
