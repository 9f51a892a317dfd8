/*
 * Loads native ads for each unit through a MaxNativeAdLoader and keeps the latest ad and view per
 * unit. When asked to show, it places the highest-revenue view in a container, sized 300x250 dp
 * and positioned by screen ratios. The constructor adds that container to the content view and
 * starts the loads, so the context must be a MainActivity that is also a MaxAdRevenueListener.
 * Hiding only hides the container and schedules a full reload 10 seconds later, which a show
 * cancels. Failed loads retry per unit after growing delays, and destroy cancels everything
 * pending on hideHandler.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.ctgames.zombiebase.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdsNative {

    private static final String[] AD_UNIT_IDS = {
            AdConfig.ADNATIVE_INIT_ID_A,
    };

    private final Context context;
    private boolean isAdVisible = false;
    private boolean isBannerScheduled = false;
    private List<MaxNativeAdLoader> nativeAdLoaders = new ArrayList<>();
    /**
     * Counts consecutive failures per unit and is reset to 0 on each successful load.
     */
    private Map<String, Integer> adRetryAttempts = new HashMap<>();
    /**
     * loadedAds and loadedAdViews share the same unit-id keys; each load replaces both entries for
     * its unit.
     */
    private Map<String, MaxAd> loadedAds = new HashMap<>();
    private Map<String, MaxNativeAdView> loadedAdViews = new HashMap<>();
    private int MAX_RETRY_ATTEMPTS = 6;

    /**
     * Runs on the main looper, so the delayed reload and retries can be cancelled and posted again
     * from the UI thread.
     */
    private final Handler hideHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted 10 seconds after a hide; it reloads every unit, which also asks the activity to show
     * its banner.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            reloadAllAds();
            AdConfig.myAdLogD("重新加载原生========》");
        }
    };

    /**
     * The container is requested before loading, so it normally exists by the time a show is asked
     * for.
     */
    public AdsNative(Context ctx) {
        this.context = ctx;
        this.addNativeAdContainer();
        loadNativeAds();
    }

    private void addNativeAdContainer() {
        MainActivity activity = (MainActivity) context;
        activity.runOnUiThread(() -> {
            // The id check stops a second instance from adding another container with the same id.
            FrameLayout existingLayout = activity.findViewById(R.id.native_ad_layout);
            if (existingLayout == null) {
                FrameLayout nativeAdLayout = new FrameLayout(activity);
                nativeAdLayout.setId(R.id.native_ad_layout);
                ViewGroup rootView = activity.findViewById(android.R.id.content);
                // The size starts at 0x0; showOrDestroyNativeAdInPanel sets the real size before
                // showing.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dpToPx(0), dpToPx(0));
                layoutParams.gravity = Gravity.CENTER;
                rootView.addView(nativeAdLayout, layoutParams);
            }
        });
    }

    /**
     * For example, at density 2.75, 300 dp gives 825 px and 250 dp gives 687.5, which rounds to
     * 688 px.
     */
    private int dpToPx(float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    private void loadNativeAds() {
        for (String adUnitId : AD_UNIT_IDS) {
            MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader(adUnitId, context);
            setupNativeAd(nativeAdLoader, adUnitId);
        }
    }

    /**
     * Because the comparison is >= from 0.0, an ad reporting 0 revenue can still be chosen, and on
     * a tie the entry iterated later wins.
     */
    private MaxAd getHighestRevenueAd() {
        MaxAd highestRevenueAd = null;
        double highestRevenue = 0.0;

        for (Map.Entry<String, MaxAd> entry : loadedAds.entrySet()) {
            MaxAd ad = entry.getValue();
            double revenue = ad.getRevenue();

            if (revenue >= highestRevenue) {
                highestRevenue = revenue;
                highestRevenueAd = ad;
            }
        }
        return highestRevenueAd;
    }

    private MaxNativeAdView getHighestRevenueAdView() {
        MaxAd highestRevenueAd = getHighestRevenueAd();
        if (highestRevenueAd != null) {
            for (Map.Entry<String, MaxNativeAdView> entry : loadedAdViews.entrySet()) {
                // Matches by identity, finding the view stored under the same unit key as the
                // chosen ad.
                if (loadedAds.get(entry.getKey()) == highestRevenueAd) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    private void setupNativeAd(MaxNativeAdLoader nativeAdLoader, String adUnitId) {
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                // The earlier ad for this unit is destroyed, because the put below drops the map's
                // only reference to it.
                if (loadedAds.containsKey(adUnitId)) {
                    MaxAd previousAd = loadedAds.get(adUnitId);
                    nativeAdLoader.destroy(previousAd);
                }
                // 更新loadedAds和loadedAdViews中对应adUnitId的最新广告信息，保存新的MaxAd实例
                loadedAds.put(adUnitId, ad);
                loadedAdViews.put(adUnitId, nativeAdView);
                adRetryAttempts.put(adUnitId, 0);

                ((MainActivity) context).track("native_Reflash", "");
            }

            @Override
            public void onNativeAdLoadFailed(final @NonNull String adUnitId, final MaxError error) {
                AdConfig.myAdLogD("Failed to load native ad: " + error.getMessage());

                // The containsKey check avoids unboxing a null on a unit's first failure. This
                // adUnitId is the callback's parameter.
                int retryAttempts = adRetryAttempts.containsKey(adUnitId) ? adRetryAttempts.get(adUnitId) : 0;
                if (retryAttempts < MAX_RETRY_ATTEMPTS) {
                    retryAttempts++;
                    adRetryAttempts.put(adUnitId, retryAttempts);
                    // The first failure waits 2 s and the sixth waits 64 s; Math.min keeps the
                    // exponent at 6 or below. After six failures no retry follows until a
                    // successful load resets the count.
                    long delaySeconds = (long) Math.pow(2, Math.min(MAX_RETRY_ATTEMPTS, retryAttempts));
                    ((MainActivity) context).runOnUiThread(() -> reloadLater(nativeAdLoader, delaySeconds));
                    AdConfig.myAdLogD("当前原生:" + adUnitId + " 重试次数为:" + retryAttempts);
                }
            }

            private void reloadLater(MaxNativeAdLoader loader, long delaySeconds) {
                // Posting on hideHandler lets destroy cancel pending retries along with the hide
                // reload.
                hideHandler.postDelayed(() -> reload(loader), delaySeconds * 1000);
            }

            private void reload(MaxNativeAdLoader loader) {
                loader.loadAd();
            }

            @Override
            public void onNativeAdClicked(final @NonNull MaxAd ad) {
            }
        });
        nativeAdLoaders.add(nativeAdLoader);
        nativeAdLoader.setRevenueListener((MaxAdRevenueListener) context);
        nativeAdLoader.loadAd();
    }

    private void reloadAllAds() {
        // With the maps cleared, showOrDestroyNativeAdInPanel reloads instead of showing until a
        // new ad arrives. The held ads are destroyed first, as the maps no longer reach them.
        ((MainActivity) context).runOnUiThread(() -> {
            for (MaxNativeAdLoader nativeAdLoader : nativeAdLoaders) {
                MaxAd heldAd = loadedAds.get(nativeAdLoader.getAdUnitId());
                if (heldAd != null) {
                    nativeAdLoader.destroy(heldAd);
                }
            }
            loadedAds.clear();
            loadedAdViews.clear();
            for (MaxNativeAdLoader nativeAdLoader : nativeAdLoaders) {
                nativeAdLoader.loadAd();
            }
        });
        ((MainActivity) context).showBanner();
    }

    /**
     * Each step is wrapped so that a NullPointerException is only logged, and the UI-side cleanup
     * runs later as a posted task.
     */
    public void destroy() {
        try {
            // Pending reloads and retries would load on the destroyed loaders.
            hideHandler.removeCallbacksAndMessages(null);
            for (MaxNativeAdLoader nativeAdLoader : nativeAdLoaders) {
                nativeAdLoader.destroy();
            }
            loadedAds.clear();
            loadedAdViews.clear();
            MainActivity activity = (MainActivity) context;
            activity.runOnUiThread(() -> {
                try {
                    FrameLayout nativeAdLayout = activity.findViewById(R.id.native_ad_layout);
                    if (nativeAdLayout != null) {
                        nativeAdLayout.removeAllViews();
                    }
                } catch (NullPointerException e) {
                    AdConfig.myAdLogD("Error in removing views: " + e.getMessage());
                }
            });
        } catch (NullPointerException e) {
            AdConfig.myAdLogD("NullPointerException in destroy: " + e.getMessage());
        }
    }

    /**
     * A false isAdVisible only hides the container; the views stay attached, and all ads reload
     * after 10 seconds unless a show comes first.
     */
    public void showOrDestroyNativeAdInPanel(float x, float y, float screenWidthRatio, float screenHeightRatio, boolean isAdVisible) {
        // The field is stored at once; the lambda below uses the captured parameter.
        this.isAdVisible = isAdVisible;

        MainActivity activity = (MainActivity) context;
        activity.runOnUiThread(() -> {
            FrameLayout nativeAdLayout = activity.findViewById(R.id.native_ad_layout);

            // If the container is absent, the request is dropped without scheduling any reload.
            if (nativeAdLayout == null) {
                AdConfig.myAdLogD("广告容器为空!");
                return;
            }
            if (isAdVisible) {
                // A show cancels the reload that an earlier hide left pending.
                hideHandler.removeCallbacks(hideRunnable);
                MaxNativeAdView highestRevenueAdView = getHighestRevenueAdView();

                if (highestRevenueAdView == null) {
                    // With nothing loaded, a reload starts and nothing is shown for this request.
                    reloadAllAds();
                    return;
                }
                // 获取屏幕像素宽高
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int screenWidth = metrics.widthPixels;
                int screenHeight = metrics.heightPixels;

                // 设置广告位宽度和高度
                int adWidth = dpToPx(300);
                int adHeight = dpToPx(250);

                // 计算广告位置
                // 使用屏幕宽度和高度的比例计算广告位置
                int adXPosition = (int) (screenWidth * screenWidthRatio) - adWidth / 2;
                int adYPosition = (int) ((1.0f - screenHeightRatio) * screenHeight) - adHeight / 2;

                // These params set no gravity, so the margins count from the top-left and replace
                // the centred params used at creation.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adWidth, adHeight);
                params.leftMargin = adXPosition;
                params.topMargin = adYPosition;

                nativeAdLayout.setLayoutParams(params);

                // The container is cleared first because a view can have only one parent, and the
                // chosen view may already be attached here.
                nativeAdLayout.removeAllViews();
                nativeAdLayout.addView(highestRevenueAdView);
                nativeAdLayout.setVisibility(View.VISIBLE);
                // The banner is hidden while the native ad shows; the reload after a later hide
                // asks for it again.
                activity.hideBanner();
            } else {
                AdConfig.myAdLogD("隐藏原生");
                nativeAdLayout.setVisibility(View.GONE);
                hideHandler.removeCallbacks(hideRunnable);
                // Removing before posting means repeated hides restart the 10-second timer instead
                // of stacking reloads.
                hideHandler.postDelayed(hideRunnable, 10000);
            }
        });
    }
}
