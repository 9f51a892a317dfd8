/*
 * Loads rewarded video ads through AppLovin MAX for each configured unit, shows the ready unit
 * with the highest last reported revenue, and tells the Cocos JavaScript side through
 * PlatformManager.onRecvNativeMessage whether the video closed with a reward. init must run first:
 * it stores the context, which must be an AppActivity that also implements MaxAdRevenueListener,
 * and it creates and loads each unit. Load failures collect unit ids in failedAds and schedule one
 * delayed reload at a time with exponential backoff. A successful load or a closed ad resets the
 * retry count, and closing an ad reloads every unit.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AdsRewarded {

    private static final String[] AD_UNIT_IDS = {AdConfig.ADREWARD_UNIT_ID_A};
    private Context mainActive = null;

    private final List<MaxRewardedAd> rewardedAds = new ArrayList<>();
    private final Map<String, Double> adRevenueMap = new HashMap<>();

    private int totalRetryCount = 0;
    private final int MAX_RETRY_ATTEMPTS = 6;

    private final Set<String> failedAds = new HashSet<>();
    private final AtomicBoolean isRetryScheduled = new AtomicBoolean(false);

    /**
     * Doubles from one second per attempt: counts 0 to 5 give 1, 2, 4, 8, 16 and 32 seconds, and
     * the last is capped to 30 seconds.
     */
    private long calculateBackoffDelay(int retryCount) {
        long delay = (long) Math.pow(2, retryCount) * 1000;
        return Math.min(delay, TimeUnit.SECONDS.toMillis(30)); // 最大延迟为 30 秒
    }

    private void handleAdLoadFailure() {
        // While a retry is pending, new failures only wait in failedAds for that run. After six
        // attempts without a successful load nothing more is scheduled until onAdLoaded or
        // onAdHidden resets the count.
        if (isRetryScheduled.get() || totalRetryCount >= MAX_RETRY_ATTEMPTS) {
            return;
        }

        isRetryScheduled.set(true);

        long delay = calculateBackoffDelay(totalRetryCount);
        // The delay is taken before the increment, so the first retry waits one second.
        totalRetryCount++;

        // The no-argument Handler posts to the looper of the thread that reported the failure;
        // each failed id is matched back to its created ad.
        new Handler().postDelayed(() -> {
            // 逐个处理失败的广告单元
            for (String failedAdUnitId : failedAds) {
                for (MaxRewardedAd ad : rewardedAds) {
                    if (ad.getAdUnitId().equals(failedAdUnitId)) {
                        ad.loadAd();
                        break;
                    }
                }
            }
            // Clearing after the reloads lets a later failure of the same unit add it again and
            // schedule the next attempt.
            failedAds.clear();
            isRetryScheduled.set(false);
        }, delay); // 按照计算的延迟进行重试
    }


    private void initVideoAds() {
        AppActivity activity = (AppActivity) mainActive;
        for (String adUnitId : AD_UNIT_IDS) {
            MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
            rewardedAds.add(rewardedAd);
            adRevenueMap.put(adUnitId, 0.0);

            // The cast needs the context given to init to implement MaxAdRevenueListener, or it
            // throws ClassCastException.
            rewardedAd.setRevenueListener((MaxAdRevenueListener) mainActive);

            rewardedAd.setListener(new MaxRewardedAdListener() {

                // Set by onUserRewarded for the current showing, so onAdHidden does not send a
                // second, unrewarded close message.
                private boolean isRewarded = false;

                private static void sendAdCloseMessage(boolean state) {
                    // The JSON is escaped inside a JavaScript string literal; state is true only
                    // when a reward was granted.
                    Cocos2dxJavascriptJavaBridge.evalString("PlatformManager.onRecvNativeMessage(\"{\\\"cmd\\\":\\\"adClose\\\",\\\"data\\\":{\\\"ad\\\":\\\"RewardVideo\\\",\\\"state\\\":" + state + "}}\")");
                }

                @Override
                public void onAdLoaded(@NonNull MaxAd ad) {
                    failedAds.remove(adUnitId);
                    totalRetryCount = 0;
                    double revenue = ad.getRevenue();
                    adRevenueMap.put(adUnitId, revenue);
                    Log.d("ads", "激励map " + adRevenueMap);
                }

                @Override
                public void onAdDisplayed(@NonNull MaxAd ad) {

                }

                @Override
                public void onAdHidden(@NonNull MaxAd ad) {
                    // Closed before the reward: the game hears that the ad closed unrewarded.
                    if (!isRewarded) {
                        Cocos2dxHelper.runOnGLThread(() -> sendAdCloseMessage(false));
                    }
                    isRewarded = false;
                    // The count restarts so the reload of the next video gets all six retry
                    // attempts.
                    totalRetryCount = 0;
                    reloadAllAds();

                }

                @Override
                public void onAdClicked(@NonNull MaxAd ad) {

                }

                @Override
                public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
                    AdConfig.myAdLogD("激励加载失败" + " 当前次数" + totalRetryCount);
                    // add returns false for an id already waiting, so repeated failures of one
                    // unit schedule at most one retry.
                    if (failedAds.add(adUnitId)) {
                        handleAdLoadFailure();
                    }
                }

                @Override
                public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
                    // Uses the unit id of the enclosing loop, so a display failure queues that
                    // unit for a reload like a load failure.
                    if (failedAds.add(adUnitId)) {
                        handleAdLoadFailure();
                    }
                    AdConfig.myAdLogD("激励加载失败===》");
                }

                @Override
                public void onUserRewarded(@NonNull MaxAd ad, @NonNull MaxReward reward) {
                    isRewarded = true;
                    Cocos2dxHelper.runOnGLThread(() -> sendAdCloseMessage(true));
                }
            });
            rewardedAd.loadAd();
        }
    }

    private void reloadAllAds() {
        // While the flag is set, any handleAdLoadFailure call made on this thread during these
        // loadAd calls returns without scheduling.
        isRetryScheduled.set(true);
        for (MaxRewardedAd rewardedAd : rewardedAds) {
            // Revenue goes back to 0 until onAdLoaded reports a new value.
            adRevenueMap.put(rewardedAd.getAdUnitId(), 0.0);
            rewardedAd.loadAd();
        }
        isRetryScheduled.set(false);
    }

    public void init(Context context) {
        mainActive = context;
        initVideoAds();
    }

    public void showRewardVideoAd() {
        // The cast needs the context given to init to be an AppActivity.
        Activity activity = (AppActivity) mainActive;

        MaxRewardedAd adToShow = null;
        // The first ready unit is chosen whatever revenue it reports; a later one must pay more,
        // so on a tie the first unit wins.
        double maxRevenue = 0.0;

        for (MaxRewardedAd rewardedAd : rewardedAds) {
            if (rewardedAd.isReady()) {
                // Each created unit has a map entry, 0.0 until a load reports revenue, so the
                // unboxing does not meet null.
                double revenue = adRevenueMap.get(rewardedAd.getAdUnitId());
                // With two ready units at 0.0 and 0.02, the first is taken at 0.0 and then
                // replaced by the second since 0.02 is greater.
                if (adToShow == null || revenue > maxRevenue) {
                    maxRevenue = revenue;
                    adToShow = rewardedAd;
                }
            }
        }

        MaxRewardedAd finalAdToShow = adToShow;
        // When no unit is ready, the game gets no close message, only a reload of every unit.
        activity.runOnUiThread(() -> {
            if (finalAdToShow != null) {
                finalAdToShow.showAd();
                AdConfig.myAdLogD("展示激励id：" + finalAdToShow.getAdUnitId());
            } else {
                reloadAllAds();
            }
        });


    }
}
