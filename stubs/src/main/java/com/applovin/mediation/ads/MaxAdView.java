package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdService;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

/**
 * Stand-in for the AppLovin MAX SDK's banner view: a plain amber view, so a screen shows where
 * the banner is. Each fill counts as an impression and pays its revenue.
 */
public class MaxAdView extends View {

    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        setBackgroundColor(Color.rgb(255, 193, 7));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * The SDK's banner refreshes itself on a timer. This view loads only when loadAd is called,
     * once per call.
     */
    public void loadAd() {
        MaxAdService.load(adUnitId, new MaxAdService.Answer() {
            @Override
            public void loaded(MaxAd ad) {
                listener.onAdLoaded(ad);
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
            }

            @Override
            public void failed(String unitId, MaxError error) {
                listener.onAdLoadFailed(unitId, error);
            }
        });
    }
}
