package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdService;
import com.applovin.mediation.MaxError;

/**
 * Stand-in for what the AppLovin MAX SDK's full-screen ads share: loading one ad for a unit from
 * MaxAdService, and showing it. A show stands for the user watching and closing the ad.
 */
abstract class FullscreenAd<L extends MaxAdListener> {

    private final String adUnitId;
    private L listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        MaxAdService.load(adUnitId, new MaxAdService.Answer() {
            @Override
            public void loaded(MaxAd ad) {
                loadedAd = ad;
                listener.onAdLoaded(ad);
            }

            @Override
            public void failed(String unitId, MaxError error) {
                loadedAd = null;
                listener.onAdLoadFailed(unitId, error);
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    /** Shows the loaded ad, if there is one; it is then used up. */
    public void showAd() {
        MaxAd ad = loadedAd;
        if (ad == null) {
            return;
        }
        loadedAd = null;
        // The SDK opens a full-screen activity and calls back as the user acts. Here displayed,
        // revenue paid, watched and hidden all run before showAd returns.
        listener.onAdDisplayed(ad);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
        watched(listener, ad);
        listener.onAdHidden(ad);
    }

    /** Called after the ad was displayed, before it is closed. */
    void watched(L listener, MaxAd ad) {
    }
}
