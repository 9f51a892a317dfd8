/*
 * Manages app open ads through AppLovin MAX. AppOpenMgInit registers the instance as a process
 * lifecycle observer and creates and loads one ad per configured unit, and each ON_START of the
 * process calls showAdIfReady. That method does nothing unless isOpenAd is true. Otherwise it
 * picks the ready unit with the highest last reported revenue, hides the banner and native ad on
 * MainActivity and shows the ad, or reloads every unit when none is ready. Closing an ad calls
 * showBanner and reloads all units, and load failures are retried with exponential backoff, one
 * pending retry at a time and at most six in a row.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppOpenManager implements LifecycleObserver, MaxAdListener {

    private static final String[] AD_UNIT_IDS = {AdConfig.ADOPEN_UNIT_ID_A};
    private final List<MaxAppOpenAd> appOpenAds = new ArrayList<>();
    private final Map<String, Double> adRevenueMap = new HashMap<>();
    private Context context = null;


    private int totalRetryCount = 0;
    private final int MAX_RETRY_ATTEMPTS = 6;

    private final Set<String> failedAds = new HashSet<>();
    private final AtomicBoolean isRetryScheduled = new AtomicBoolean(false);

    private boolean isOpenAd = false;

    private long calculateBackoffDelay(int retryCount) {
        // Counts 0 to 5 give 1, 2, 4, 8, 16 and 32 seconds, and the last is capped to 30 seconds.
        long delay = (long) Math.pow(2, retryCount) * 1000; // 指数退避
        return Math.min(delay, TimeUnit.SECONDS.toMillis(30)); // 最大延迟为 30 秒
    }

    // 处理广告加载失败的逻辑
    private void handleAdLoadFailure() {
        // A pending retry absorbs further failures; after six attempts only onAdLoaded resets the
        // count and reopens retries.
        if (isRetryScheduled.get() || totalRetryCount >= MAX_RETRY_ATTEMPTS) {
            return;
        }

        isRetryScheduled.set(true);

        // 增加每次重试延迟
        long delay = calculateBackoffDelay(totalRetryCount); // 根据重试次数计算延迟
        AdConfig.myAdLogD("准备重新加载失败的广告: " + failedAds);

        totalRetryCount++; // 增加重试次数

        // 使用 new Handler().postDelayed() 进行重试
        new Handler().postDelayed(() -> {
            // 遍历所有失败的广告并重新加载
            for (String failedAdUnitId : failedAds) {
                for (MaxAppOpenAd ad : appOpenAds) {
                    if (ad.getAdUnitId().equals(failedAdUnitId)) {
                        ad.loadAd();
                        break;
                    }
                }
            }
            failedAds.clear(); // 清空已重试的广告
            AdConfig.myAdLogD("已重新加载失败的广告");

            isRetryScheduled.set(false); // 重置调度标志
        }, delay); // 根据计算的延迟时间进行重试
    }

    /**
     * Revenue stays 0 until onAdLoaded sets a fresh value.
     */
    private void reloadAllAds() {
        for (MaxAppOpenAd ad : appOpenAds) {
            adRevenueMap.put(ad.getAdUnitId(), 0.0);
            ad.loadAd();
        }
        AdConfig.myAdLogD("已重新加载所有广告");
    }

    public void AppOpenMgInit(Context ctx) {
        // A non-null context marks the manager as set up, so a second call does not add the
        // observer or the ads again.
        if (context != null) {
            return;
        }
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        context = ctx;

        for (String maxAdUnitId : AD_UNIT_IDS) {
            MaxAppOpenAd openAd = new MaxAppOpenAd(maxAdUnitId, ctx);
            openAd.setListener(this);
            openAd.loadAd();
            // The cast needs ctx to implement MaxAdRevenueListener, or it throws
            // ClassCastException.
            openAd.setRevenueListener((MaxAdRevenueListener) ctx); // 设置收入监听器
            appOpenAds.add(openAd);
            // showAdIfReady unboxes this entry, so every created unit must have one; it stays 0.0
            // until a load reports revenue.
            adRevenueMap.put(maxAdUnitId, 0.0);

            AdConfig.myAdLogD("Initialized Ad Unit: " + maxAdUnitId);
        }
    }

    // MaxAdListener 回调方法

    @Override
    public void onAdLoaded(@NonNull MaxAd ad) {
        String adUnitId = ad.getAdUnitId();
        // A successful load gives later failures the full six attempts again.
        totalRetryCount = 0; // 重置重试次数
        double revenue = ad.getRevenue();
        adRevenueMap.put(adUnitId, revenue);
        AdConfig.myAdLogD("Ad Loaded: " + adUnitId + " with revenue: " + revenue);

        // 从失败广告集合中移除已成功加载的广告
        failedAds.remove(adUnitId);
    }

    @Override
    public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
        AdConfig.myAdLogD("Ad Load Failed: " + adUnitId + " with error: " + error.getMessage());

        // 仅当该广告第一次失败时才触发重试逻辑
        if (failedAds.add(adUnitId)) {
            handleAdLoadFailure();
        }
    }

    @Override
    public void onAdDisplayed(@NonNull MaxAd ad) {
        AdConfig.myAdLogD("Ad Displayed: " + ad.getAdUnitId());
    }

    @Override
    public void onAdHidden(@NonNull MaxAd ad) {
        // The cast needs context to be a MainActivity; context is null only before AppOpenMgInit.
        MainActivity mainActivity = (MainActivity) context;
        if (mainActivity != null) {
            mainActivity.showBanner();
        }
        reloadAllAds();
        AdConfig.myAdLogD("Ad Hidden: " + ad.getAdUnitId() + ". Reloading ads.");
    }

    @Override
    public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
        // A display failure is only logged and is not queued for a retry.
        AdConfig.myAdLogD("Ad Display Failed: " + ad.getAdUnitId() + " with error: " + error.getMessage());
    }

    @Override
    public void onAdClicked(@NonNull MaxAd ad) {
        AdConfig.myAdLogD("Ad Clicked: " + ad.getAdUnitId());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        AdConfig.myAdLogD("AppOpenManager onStart triggered.");
        // Runs on each process start, including returns from the background.
        showAdIfReady();
    }

    public void showAdIfReady() {
        // When isOpenAd is false, nothing is shown and no reload starts.
        if (!isOpenAd) {
            return;
        }

        MaxAppOpenAd adToShow = null;
        // The first ready unit is chosen whatever revenue it reports; a later one must pay more.
        double maxRevenue = 0.0;

        for (MaxAppOpenAd appOpenAd : appOpenAds) {
            if (appOpenAd.isReady()) { // 检查广告是否准备好
                double revenue = adRevenueMap.get(appOpenAd.getAdUnitId());
                AdConfig.myAdLogD("Ad Unit: " + appOpenAd.getAdUnitId() + " is ready with revenue: " + revenue);

                // With ready units at 0.0 and 0.05, the first is taken at 0.0 and then replaced
                // since 0.05 is greater; on a tie the earlier unit stays.
                if (adToShow == null || revenue > maxRevenue) {
                    maxRevenue = revenue;
                    adToShow = appOpenAd;
                }
            }
        }

        if (adToShow != null) {
            MainActivity mainActivity = (MainActivity) context;
            if (mainActivity != null) {
                // The banner and native ad are hidden before the ad shows; onAdHidden calls
                // showBanner but does not restore the native ad.
                mainActivity.hideBanner();
                mainActivity.hideNative();
            }
            AdConfig.myAdLogD("Showing Ad Unit: " + adToShow.getAdUnitId());
            adToShow.showAd();
        } else {
            AdConfig.myAdLogD("No ads are ready to show.");
            // Zeroes the stored revenue of every unit and starts new loads, so a later start may
            // find an ad ready.
            reloadAllAds();
        }
    }

}
