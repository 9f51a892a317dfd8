/*
 * Ties the game's ad calls to five ad objects: onCreate builds each one and initialises it with
 * this activity. The static methods the JavaScript side reaches all go through the single instance
 * to those objects. Paid revenue ends in onAdRevenuePaid, which logs the unit id and revenue under
 * TAG; the tests count exactly these lines. The instance methods are shortcuts that pin the banner
 * to the bottom and hide the native ad with zero placement.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;

/**
 * The launcher: starts the ad classes with itself, receives their revenue, and serves the static
 * entry points that the game's JavaScript calls through the engine's bridge.
 */
public class MainActivity extends AppActivity implements MaxAdRevenueListener {

    public static final String TAG = "track";

    /**
     * Set in onCreate and never cleared. Every static entry point dereferences it, so calling one
     * before the activity is created throws NullPointerException.
     */
    private static MainActivity instance;

    private final AdsBanner adsBanner = new AdsBanner();
    private final AdsInterstitial adsInterstitial = new AdsInterstitial();
    private final AdsRewarded adsRewarded = new AdsRewarded();
    private final AppOpenManager appOpenManager = new AppOpenManager();
    private AdsNative adsNative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        adsBanner.init(this);
        adsInterstitial.init(this);
        adsRewarded.init(this);
        // Built here, not at field init, because its constructor takes the activity. It stays null
        // until onCreate, so onDestroy and showNativeAd both rely on onCreate having run.
        adsNative = new AdsNative(this);
        appOpenManager.AppOpenMgInit(this);
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, while the activity and its views still exist.
        adsNative.destroy();
        super.onDestroy();
    }

    public static void showRewardVideoAd() {
        instance.adsRewarded.showRewardVideoAd();
    }

    public static void showInterstitialAd() {
        instance.adsInterstitial.showInterstitialAd();
    }

    public static void showBannerAd(String pos) {
        instance.adsBanner.showBanner(pos);
    }

    public static void hideBannerAd() {
        instance.adsBanner.hideBannerAd();
    }

    public static void showNativeAd(float x, float y, float widthRatio, float heightRatio, boolean visible) {
        instance.adsNative.showOrDestroyNativeAdInPanel(x, y, widthRatio, heightRatio, visible);
    }

    public void showBanner() {
        adsBanner.showBanner("bottom");
    }

    public void hideBanner() {
        adsBanner.hideBannerAd();
    }

    public void hideNative() {
        adsNative.showOrDestroyNativeAdInPanel(0, 0, 0, 0, false);
    }

    public void track(String event, String value) {
        Log.i(TAG, event + ": " + value);
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // Goes through String.valueOf(double), so revenue 2.5 logs as "2.5" and zero as "0.0", the
        // forms the tests match.
        track(ad.getAdUnitId(), String.valueOf(ad.getRevenue()));
    }
}
