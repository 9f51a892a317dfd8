package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdService;
import com.applovin.mediation.MaxError;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the AppLovin MAX SDK's native ad loader: each fill from MaxAdService comes with a
 * fresh MaxNativeAdView, counts as an impression and pays its revenue. The loader holds each ad it
 * hands out, counted by MaxAdService, until that ad or the loader is destroyed. Once destroyed, the
 * loader answers no more.
 */
public class MaxNativeAdLoader {

    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private final Set<MaxAd> held = new HashSet<>();
    private volatile boolean destroyed = false;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        MaxAdService.load(adUnitId, new MaxAdService.Answer() {
            @Override
            public void loaded(MaxAd ad) {
                if (destroyed) {
                    return;
                }
                held.add(ad);
                MaxAdService.held(adUnitId, 1);
                // Each fill gets a new blank MaxNativeAdView, while the SDK renders the ad's
                // assets into a template view or into the view passed to its loadAd overload.
                listener.onNativeAdLoaded(new MaxNativeAdView(context), ad);
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
            }

            @Override
            public void failed(String unitId, MaxError error) {
                if (!destroyed) {
                    listener.onNativeAdLoadFailed(unitId, error);
                }
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void destroy(MaxAd ad) {
        if (held.remove(ad)) {
            MaxAdService.held(adUnitId, -1);
        }
    }

    public void destroy() {
        destroyed = true;
        MaxAdService.held(adUnitId, -held.size());
        held.clear();
    }
}
