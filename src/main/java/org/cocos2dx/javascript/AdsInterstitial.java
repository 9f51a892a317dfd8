/*
 * Loads one MaxInterstitialAd per unit id and records the revenue each load reports. When asked to
 * show, it picks the ready ad with the highest recorded revenue, subject to a 30-second cooldown.
 * Failed loads go into a set and are retried together after an exponential delay, at most six
 * times in a row. Any success resets that count. A hidden ad, a display failure or a show with
 * nothing ready zeroes the revenues and reloads every unit. init must run first with a context
 * that is an AppActivity and a MaxAdRevenueListener.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdsInterstitial implements MaxAdListener {

    private static final String[] AD_UNIT_IDS = {
            AdConfig.ADINTER_UNIT_ID_A,
    };

    /**
     * Caps totalRetryCount, which is shared across all units rather than kept per unit.
     */
    private static final int MAX_RETRY_ATTEMPTS = 6;

    private final List<MaxInterstitialAd> interstitialAds = new ArrayList<>();

    private Context mainActive = null;
    /**
     * Reset to 0.0 on every reload; onAdLoaded stores the unit's new revenue.
     */
    private final Map<String, Double> adRevenueMap = new HashMap<>();

    /**
     * add returns false for a unit already waiting, so a repeat failure schedules no second retry.
     */
    private final Set<String> failedAds = new HashSet<>();

    private int totalRetryCount = 0;
    /**
     * Ensures that only one delayed retry is pending at a time.
     */
    private final AtomicBoolean isRetryScheduled = new AtomicBoolean(false);

    // 设置广告冷却时间 30秒
    private long adCooldownMillis = 30000;
    /**
     * Starting at 0 lets the first show pass the cooldown check.
     */
    private long lastAdShownTime = 0;

    public void init(Context mActive) {
        this.mainActive = mActive;
        initInterstitialAds();
    }

    private void initInterstitialAds() {
        AppActivity activity = (AppActivity) mainActive;

        for (String adUnitId : AD_UNIT_IDS) {
            MaxInterstitialAd interstitialAd = new MaxInterstitialAd(adUnitId, activity);
            interstitialAds.add(interstitialAd);
            interstitialAd.setRevenueListener((MaxAdRevenueListener) mainActive);
            // Seeded so that showInterstitialAd's lookup finds a value, 0.0, before the first load
            // completes.
            adRevenueMap.put(adUnitId, 0.0);
            interstitialAd.setListener(this);
            interstitialAd.loadAd();
        }
    }

    private void reloadAllAds() {
        isRetryScheduled.set(true);
        for (MaxInterstitialAd ad : interstitialAds) {
            adRevenueMap.put(ad.getAdUnitId(), 0.0);
            ad.loadAd();
        }
        isRetryScheduled.set(false);
    }

    // 指数退避方法
    private long calculateBackoffDelay(int attempt) {
        long baseDelay = 1000;
        // Attempts 0 through 5 give 1000, 2000, 4000, 8000, 16000 and 32000 ms, and the last is
        // capped to 30000 ms.
        long delay = (long) Math.pow(2, attempt) * baseDelay; // 指数增长
        return Math.min(delay, TimeUnit.SECONDS.toMillis(30)); // 限制最大延迟为30秒
    }

    // 尝试加载失败广告并处理失败后的延迟重试
    private void handleAdLoadFailure() {
        // After six scheduled retries, further failures wait until a load success or a hide resets
        // the count.
        if (!isRetryScheduled.get() && totalRetryCount < MAX_RETRY_ATTEMPTS) {
            isRetryScheduled.set(true);
            long delayMillis = calculateBackoffDelay(totalRetryCount);
            totalRetryCount++;

            // new Handler() with no argument binds to the calling thread's Looper, so this must
            // run on a thread that has one.
            new Handler().postDelayed(() -> {
                reloadFailedAds();
                // Cleared after the reload so that the next failure can schedule again.
                isRetryScheduled.set(false);
            }, delayMillis);
        }
    }

    // 重新加载失败的广告
    private void reloadFailedAds() {
        if (failedAds.isEmpty()) {
            AdConfig.myAdLogD("没有失败的广告需要重新加载");
            return;
        }

        AdConfig.myAdLogD("重新加载失败的广告: " + failedAds);
        for (String adUnitId : failedAds) {
            for (MaxInterstitialAd ad : interstitialAds) {
                if (ad.getAdUnitId().equals(adUnitId)) {
                    ad.loadAd();
                    break;
                }
            }
        }
        // Cleared after the loop; units that fail again are added back by onAdLoadFailed.
        failedAds.clear();
    }

    @Override
    public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
        AdConfig.myAdLogD("插屏加载失败: " + error.getMessage() + " for ad unit: " + adUnitId);

        if (failedAds.add(adUnitId)) {
            handleAdLoadFailure(); // 处理加载失败并延迟重试
        }
    }

    @Override
    public void onAdClicked(@NonNull MaxAd ad) {
    }

    @Override
    public void onAdDisplayed(@NonNull MaxAd ad) {
    }

    @Override
    public void onAdLoaded(@NonNull MaxAd maxAd) {
        String adUnitId = maxAd.getAdUnitId();
        AdConfig.myAdLogD("插屏广告加载成功: " + adUnitId);

        // Any success restores the full retry budget for all units.
        totalRetryCount = 0;
        failedAds.remove(adUnitId);

        adRevenueMap.put(adUnitId, maxAd.getRevenue());
        AdConfig.myAdLogD("插屏广告 " + adRevenueMap);
    }

    @Override
    public void onAdHidden(@NonNull MaxAd ad) {
        totalRetryCount = 0;
        reloadAllAds();
    }

    @Override
    public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
        totalRetryCount = 0;
        reloadAllAds();
    }

    public void showInterstitialAd() {
        long currentTime = System.currentTimeMillis();
        AdConfig.myAdLogD("插屏广告");
        // For example, after a show at time t, a call at t+20000 returns here and one at t+30000
        // proceeds.
        if (currentTime - lastAdShownTime < adCooldownMillis) {
            AdConfig.myAdLogD("广告冷却中，稍后再试");
            return;
        }

        MaxInterstitialAd bestAd = null;
        // The first ready ad is chosen whatever revenue it reports; a later one must pay more.
        double highestRevenue = 0;

        for (MaxInterstitialAd ad : interstitialAds) {
            if (ad.isReady()) {
                // The value is 0.0 until this unit's onAdLoaded stores a revenue.
                double revenue = adRevenueMap.get(ad.getAdUnitId());
                if (bestAd == null || revenue > highestRevenue) {
                    highestRevenue = revenue;
                    bestAd = ad;
                }
            }
        }

        if (bestAd != null) {
            bestAd.showAd();
            // The cooldown starts only when an ad is actually shown.
            lastAdShownTime = System.currentTimeMillis();
        } else {
            AdConfig.myAdLogD("没有可展示的插屏广告");
            reloadAllAds();
        }
    }
}
