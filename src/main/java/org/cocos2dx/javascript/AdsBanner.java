/*
 * Keeps one MaxAdView per banner unit id and attaches the view whose load reports the highest
 * revenue to the activity's content view, at the bottom. init must run first with a context that
 * is both an AppActivity and a MaxAdRevenueListener, because later calls cast it to both. Load
 * callbacks decide which view is current. showBanner and hideBannerAd change its position and
 * visibility on the UI thread. isHideBanner records a hide so that a later load does not bring the
 * banner back until showBanner runs again.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import java.util.HashMap;
import java.util.Map;

public class AdsBanner {
    private static final String[] AD_UNIT_IDS = {
            AdConfig.ADBANNER_UNIT_ID_A,
    };

    /**
     * Cast to Activity, AppActivity and MaxAdRevenueListener elsewhere, so it must be all three.
     */
    private Context mainActive = null;
    private ViewGroup rootView;
    private MaxAdView currentAdView = null;
    /**
     * The revenue a newly loaded banner must match or beat to replace the current one.
     */
    private double highestRevenue = 0.0;
    /**
     * Set only by hideBannerAd and cleared only by showBanner's UI runnable.
     */
    private boolean isHideBanner = false;

    // 用于存储广告视图和加载状态
    private Map<String, MaxAdView> adViewMap = new HashMap<>();
    /**
     * A unit is marked true only when its load wins in onAdLoaded, and false when a load fails.
     */
    private Map<String, Boolean> adLoadStatusMap = new HashMap<>();

    private String adPos;

    public AdsBanner() {}

    public void init(Context mActive) {
        this.mainActive = mActive;
        loadBannerAds();
    }

    /**
     * The first call creates and sets up each view; later calls only ask the existing views to
     * load again.
     */
    public void loadBannerAds() {
        Activity activity = (Activity) mainActive;
        rootView = activity.findViewById(android.R.id.content);
        // 初始化并加载所有广告单元
        for (String adUnitId : AD_UNIT_IDS) {
            MaxAdView adView = adViewMap.get(adUnitId);
            if (adView == null) {
                adView = new MaxAdView(adUnitId, mainActive);
                adViewMap.put(adUnitId, adView);
                setupBannerAd(adView,adUnitId);
            }else{
                adView.loadAd();
            }
        }
    }

    private boolean isAnyAdLoaded() {
        for (Boolean loaded : adLoadStatusMap.values()) {
            if (loaded) {
                return true;
            }
        }
        return false;
    }

    private void setupBannerAd(MaxAdView adView, String adUnitId) {
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // A raw pixel height, since LayoutParams take pixels, not dp.
        int height = 180;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.BOTTOM;

        adView.setLayoutParams(params);
        // Stays hidden until showBanner makes it visible.
        adView.setVisibility(View.GONE);
        adView.setRevenueListener((MaxAdRevenueListener) mainActive);
        adView.loadAd();

        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
                double revenue = ad.getRevenue();
                AdConfig.myAdLogD(adView.getAdUnitId() + "此横幅的价格是: " + revenue);
                if(currentAdView != null) {
                    // When the unit that is already on screen reloads, its new price replaces the
                    // bar. For example, if the current banner held 2.0 and reloads at 1.5, the bar
                    // becomes 1.5, so 1.5 >= 1.5 and the refresh is kept.
                    if(currentAdView.getAdUnitId().equals(ad.getAdUnitId())) {
                        highestRevenue = revenue;
                    }
                }
                // A different unit that loads cheaper is ignored and stays detached. A tie wins.
                if (revenue >= highestRevenue) {
                    highestRevenue = revenue;
                    adLoadStatusMap.put(adUnitId, true);
                    updateAdView(adView);
                }
            }

            @Override
            public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
                // With no unit marked true, showBanner reloads instead of showing.
                adLoadStatusMap.put(adUnitId, false);
            }

            @Override
            public void onAdClicked(@NonNull MaxAd maxAd) {

            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd maxAd) {

            }

            @Override
            public void onAdHidden(@NonNull MaxAd maxAd) {

            }

            @Override
            public void onAdExpanded(@NonNull MaxAd maxAd) {

            }

            @Override
            public void onAdCollapsed(@NonNull MaxAd maxAd) {

            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) {

            }
        });
    }

    /**
     * The detach and attach are posted to the UI thread. The show request follows so that a new
     * winner becomes visible unless the user hid the banner.
     */
    private void updateAdView(MaxAdView adView) {
        ((AppActivity) mainActive).runOnUiThread(() -> {
            if (currentAdView != null) {
                rootView.removeView(currentAdView);
            }
            currentAdView = adView;
            rootView.addView(currentAdView);
        });
        if(!isHideBanner) {
            showBanner("bottom");
        }
    }

    /**
     * The flag is set only when a view exists, so a hide before any load is not remembered.
     */
    public void hideBannerAd() {
        ((AppActivity) mainActive).runOnUiThread(() -> {
            AdConfig.myAdLogD("hideBannerAd=====================>");
            if (currentAdView != null) {
                currentAdView.setVisibility(View.GONE);
                isHideBanner = true;
            }
        });
    }

    public void showBanner(String pos) {
        // With no view, or no unit marked loaded, this reloads and leaves the position unapplied.
        if (currentAdView == null || !isAnyAdLoaded()) {
            AdConfig.myAdLogD("当前无可用横幅广告的广告，重新加载...");
            loadBannerAds();
        } else {
            this.adPos = pos;
            ((AppActivity) mainActive).runOnUiThread(() -> {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) currentAdView.getLayoutParams();
                // Any other position string leaves the gravity as it was but still makes the
                // banner visible.
                switch (this.adPos) {
                    case "bottom":
                        params.gravity = Gravity.BOTTOM;
                        params.leftMargin = 0;
                        break;
                    case "top":
                        params.gravity = Gravity.TOP;
                        params.leftMargin = 0;
                        break;
                }
                currentAdView.setLayoutParams(params);
                currentAdView.setVisibility(View.VISIBLE);
                isHideBanner = false;
            });
        }
    }
}
