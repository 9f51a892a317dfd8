/*
 * Launches MainActivity under Robolectric against MaxAdService and checks how the banner,
 * interstitial, rewarded, native and app-open ads load, show, retry and pay. The checks go through
 * the static entry points the game calls. Main-looper time is paused and moves only through
 * idleFor and idleUntil, so load answers, retries and delayed reloads happen exactly when a test
 * advances the clock. Results are read from three places: MaxAdService's per-unit request and held
 * counts, the views under the content root, and log lines counted by tag and text.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import com.applovin.mediation.MaxAdService;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.ctgames.zombiebase.R;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The ad jobs, run through MainActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static final String BANNER = AdConfig.ADBANNER_UNIT_ID_A;
    private static final String INTER = AdConfig.ADINTER_UNIT_ID_A;
    private static final String REWARD = AdConfig.ADREWARD_UNIT_ID_A;
    private static final String NATIVE = AdConfig.ADNATIVE_INIT_ID_A;
    private static final String OPEN = AdConfig.ADOPEN_UNIT_ID_A;

    private ActivityController<MainActivity> controller;

    @Before
    public void resetAdService() {
        // MaxAdService keeps its tables in static fields, so each test clears the fills, no-fills
        // and counts an earlier test may have left.
        MaxAdService.reset();
    }

    @After
    public void closeApp() {
        // Null when a test never launched the app or has already destroyed it itself. The
        // one-second idle then runs whatever the teardown posted within that time.
        if (controller != null) {
            controller.pause().stop().destroy();
            idleFor(1000);
        }
    }

    private MainActivity launch() {
        // Runs the startup initializers the manifest lists, as Android does before the first
        // activity.
        Robolectric.setupContentProvider(InitializationProvider.class);
        // setup() takes the activity through create, start, resume and visible. idleFor(0) then
        // runs the answers already posted at the current time, so every first load is answered but
        // no delayed retry has run.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(0);
        return controller.get();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void idleUntil(long uptimeMillis) {
        // Turns an absolute uptime into a wait from now. For example, with start at 100 and now at
        // 160, idleUntil(start + 900) idles 840 ms.
        idleFor(uptimeMillis - SystemClock.uptimeMillis());
    }

    private static long logged(String tag, String text) {
        // Counts matching lines rather than checking that one exists. Matching is by substring, so
        // INTER + ": 2.5" would also match a revenue of 2.55.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    private static ViewGroup content(MainActivity activity) {
        return activity.findViewById(android.R.id.content);
    }

    private static MaxAdView banner(MainActivity activity) {
        // Returns the first MaxAdView directly under the content root, or null when the banner was
        // never added; the no-fill test expects that null.
        ViewGroup root = content(activity);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof MaxAdView) {
                return (MaxAdView) root.getChildAt(i);
            }
        }
        return null;
    }

    private static int gravity(View view) {
        // The cast holds only for views laid out in a FrameLayout, such as the banner and the
        // native container.
        return ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity;
    }

    @Test
    public void startCreatesAndLoadsTheFiveAdClasses() {
        MainActivity activity = launch();
        for (String unit : new String[] {BANNER, INTER, REWARD, NATIVE, OPEN}) {
            assertTrue(unit, MaxAdService.requests(unit) >= 1);
        }
        // The native container sits straight under the content root, beside the banner.
        View container = activity.findViewById(R.id.native_ad_layout);
        assertEquals(content(activity), container.getParent());
    }

    @Test
    public void bannerIsShownAtTheBottomHiddenAndShownAtTheTop() {
        MainActivity activity = launch();
        MaxAdView banner = banner(activity);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Exactly one request after launch: showing the filled banner at start asked for no
        // further load.
        assertEquals(1, MaxAdService.requests(BANNER));
        assertEquals(Gravity.BOTTOM, gravity(banner));

        MainActivity.hideBannerAd();
        assertEquals(View.GONE, banner.getVisibility());

        // Showing an already loaded banner again keeps the same view and only moves its gravity
        // from BOTTOM to TOP.
        MainActivity.showBannerAd("top");
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Gravity.TOP, gravity(banner));
    }

    @Test
    public void showingWithNothingReadyReloads() {
        // OPEN keeps its default fill; only the four units shown here get no fill.
        for (String unit : new String[] {BANNER, INTER, REWARD, NATIVE}) {
            MaxAdService.noFill(unit);
        }
        MainActivity activity = launch();

        // With nothing ready, each show asks for a new load at once. The count goes from the
        // launch's 1 to 2 before any idling, because MaxAdService counts a request when load is
        // called, not when it answers.
        MainActivity.showBannerAd("bottom");
        assertEquals(2, MaxAdService.requests(BANNER));
        // A failed load never adds the banner view.
        assertNull(banner(activity));

        MainActivity.showInterstitialAd();
        assertEquals(2, MaxAdService.requests(INTER));

        MainActivity.showRewardVideoAd();
        assertEquals(2, MaxAdService.requests(REWARD));

        MainActivity.showNativeAd(0.5f, 0.5f, 0.5f, 0.5f, true);
        assertEquals(2, MaxAdService.requests(NATIVE));
        // Idling delivers the second no-fill, after which the native container still holds no ad
        // view.
        idleFor(0);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.native_ad_layout)).getChildCount());
    }

    @Test
    public void failedLoadsRetryWithBackoff() {
        String[] oneSecondFirst = {INTER, REWARD, OPEN};
        for (String unit : oneSecondFirst) {
            MaxAdService.noFill(unit);
        }
        // Native is kept apart from the others because its first retry waits 2 s, not 1 s.
        MaxAdService.noFill(NATIVE);
        // The first answers come while the activity starts, within 100 ms.
        long start = SystemClock.uptimeMillis();
        launch();

        // The first answers come within about 100 ms, so a 1 s retry falls between 900 and 1100 ms
        // after start: one request before, two after.
        idleUntil(start + 900);
        for (String unit : oneSecondFirst) {
            assertEquals(unit, 1, MaxAdService.requests(unit));
        }
        idleUntil(start + 1100);
        for (String unit : oneSecondFirst) {
            assertEquals(unit, 2, MaxAdService.requests(unit));
        }
        assertEquals(1, MaxAdService.requests(NATIVE));
        // Native's first retry lands near 2 s, so it is still at 1 at 1100 ms and at 2 by 2100 ms.
        idleUntil(start + 2100);
        assertEquals(2, MaxAdService.requests(NATIVE));
        // The interstitial's second wait doubles to 2 s after its retry near 1 s, so its third
        // request falls between 2900 and 3100 ms.
        idleUntil(start + 2900);
        assertEquals(2, MaxAdService.requests(INTER));
        idleUntil(start + 3100);
        assertEquals(3, MaxAdService.requests(INTER));

        // 1+2+4+8+16+30 s, then 2+4+8+16+32+64 s: six retries each, then no more.
        idleFor(200_000);
        // Seven is one launch load plus six retries; any further retry due inside the 200 s window
        // would have raised the count.
        for (String unit : new String[] {INTER, REWARD, OPEN, NATIVE}) {
            assertEquals(unit, 7, MaxAdService.requests(unit));
        }
    }

    @Test
    public void interstitialShowsAtMostOncePer30sAndReloadsAfterClose() {
        MaxAdService.fill(INTER, 2.5);
        launch();

        // Showing runs to the close before it returns. The revenue line is logged once, and the
        // reload asked for on close has already made the count 2.
        MainActivity.showInterstitialAd();
        assertEquals(1, logged(MainActivity.TAG, INTER + ": 2.5"));
        assertEquals(2, MaxAdService.requests(INTER));

        // After the idle the reload has filled, yet a second show right away is refused: it logs
        // nothing and asks for no load.
        idleFor(0);
        MainActivity.showInterstitialAd();
        assertEquals(1, logged(MainActivity.TAG, INTER + ": 2.5"));
        assertEquals(2, MaxAdService.requests(INTER));
    }

    @Test
    public void readyAdsThatReportNoRevenueAreShown() {
        // Revenue 0.0 still lets both ads show, each logged as "0.0", so showing does not depend
        // on the ad paying anything.
        MaxAdService.fill(INTER, 0.0);
        MaxAdService.fill(REWARD, 0.0);
        launch();
        MainActivity.showInterstitialAd();
        MainActivity.showRewardVideoAd();
        assertEquals(1, logged(MainActivity.TAG, INTER + ": 0.0"));
        assertEquals(1, logged(MainActivity.TAG, REWARD + ": 0.0"));
    }

    @Test
    public void rewardAndEarlyCloseReachTheGameOnTheGlThread() {
        launch();
        // This is the JavaScript call the game receives. closed swaps the only "true", the state
        // flag, for "false", which is the call sent for a rewarded ad closed before the end.
        String message = "PlatformManager.onRecvNativeMessage(\"{\\\"cmd\\\":\\\"adClose\\\","
                + "\\\"data\\\":{\\\"ad\\\":\\\"RewardVideo\\\",\\\"state\\\":true}}\")";
        String closed = message.replace("true", "false");

        // Show and reload happen at once, but the message is not yet in the bridge's log: it is
        // queued and arrives only when the main looper is idled.
        MainActivity.showRewardVideoAd();
        assertEquals(0, logged(Cocos2dxJavascriptJavaBridge.TAG, message));
        assertEquals(2, MaxAdService.requests(REWARD));

        idleFor(0);
        assertEquals(1, logged(Cocos2dxJavascriptJavaBridge.TAG, message));
        assertEquals(0, logged(Cocos2dxJavascriptJavaBridge.TAG, closed));

        // The first show's reload filled during the idle, so this show plays. It sends the false
        // state once and leaves the count of the true state at 1.
        MaxAdService.closeEarly(REWARD);
        MainActivity.showRewardVideoAd();
        idleFor(0);
        assertEquals(1, logged(Cocos2dxJavascriptJavaBridge.TAG, closed));
        assertEquals(1, logged(Cocos2dxJavascriptJavaBridge.TAG, message));
    }

    @Test
    public void nativeAdIsPlacedHiddenReloadedAndDestroyed() {
        MainActivity activity = launch();
        // native_Reflash is logged once at start and again on the reload further down.
        assertEquals(1, logged(MainActivity.TAG, "native_Reflash"));
        FrameLayout container = activity.findViewById(R.id.native_ad_layout);
        MaxAdView banner = banner(activity);

        MainActivity.showNativeAd(0.5f, 0.5f, 0.5f, 0.25f, true);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(container.getChildAt(0) instanceof MaxNativeAdView);
        assertEquals(View.GONE, banner.getVisibility());
        // The container is 300 by 250 dp converted to pixels and centred at the given spots. For
        // example, a 1080 px wide screen at density 3 gives width 900 and a left margin of 540 -
        // 450 = 90.
        float density = activity.getResources().getDisplayMetrics().density;
        int width = Math.round(300 * density);
        int height = Math.round(250 * density);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(width, params.width);
        assertEquals(height, params.height);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        assertEquals((int) (screenWidth * 0.5f) - width / 2, params.leftMargin);
        assertEquals((int) (0.75f * screenHeight) - height / 2, params.topMargin);

        // Shown again within 10 s of a hide, it stays, with the banner hidden.
        MainActivity.showNativeAd(0, 0, 0, 0, false);
        idleFor(5_000);
        // Re-showing within 10 s of the hide stops the reload: ten more seconds pass with no
        // second request, and both the ad and the hidden banner stay as they were.
        MainActivity.showNativeAd(0.5f, 0.5f, 0.5f, 0.25f, true);
        idleFor(10_000);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(1, MaxAdService.requests(NATIVE));

        MainActivity.showNativeAd(0, 0, 0, 0, false);
        assertEquals(View.GONE, container.getVisibility());
        // The reload is due exactly 10 s after the hide: there is nothing at 9,999 ms and the
        // second request comes at 10,000.
        idleFor(9_999);
        assertEquals(1, MaxAdService.requests(NATIVE));
        idleFor(1);
        assertEquals(2, MaxAdService.requests(NATIVE));
        assertEquals(2, logged(MainActivity.TAG, "native_Reflash"));
        // held counts native ads handed out and not destroyed; after the reload it is back to one.
        assertEquals(1, MaxAdService.held(NATIVE));
        // Hiding the native ad brings the banner back.
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Destroyed here rather than in closeApp so the emptied container can be checked. Clearing
        // controller keeps closeApp from destroying the activity a second time.
        controller.pause().stop().destroy();
        controller = null;
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void appOpenIsObservedOnceAndShowsNothingOnForeground() {
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // The process lifecycle is shared by the whole process, so the count is taken before
        // launch, and launch must add exactly one observer.
        int observers = process.getObserverCount();
        launch();
        assertEquals(observers + 1, process.getObserverCount());
        assertEquals(1, MaxAdService.requests(OPEN));

        controller.pause().stop();
        // ProcessLifecycleOwner reports the stop only after a 700 ms delay, so the one-second idle
        // lets the app truly reach the background before it returns.
        idleFor(1000);
        controller.start().resume();
        idleFor(0);
        // No line under TAG names the app-open unit, so no app-open ad paid revenue on return, and
        // no new load was asked for.
        assertEquals(0, logged(MainActivity.TAG, OPEN));
        assertEquals(1, MaxAdService.requests(OPEN));
    }

    @Test
    public void everyAdPaysItsRevenueToTrack() {
        MaxAdService.fill(BANNER, 0.75);
        MaxAdService.fill(NATIVE, 1.5);
        MaxAdService.fill(INTER, 2.5);
        MaxAdService.fill(REWARD, 4.0);
        launch();
        MainActivity.showInterstitialAd();
        MainActivity.showRewardVideoAd();
        // Banner and native pay as soon as they fill, with no show call. Interstitial and rewarded
        // pay once each, on their shows.
        assertTrue(logged(MainActivity.TAG, BANNER + ": 0.75") >= 1);
        assertEquals(1, logged(MainActivity.TAG, NATIVE + ": 1.5"));
        assertEquals(1, logged(MainActivity.TAG, INTER + ": 2.5"));
        assertEquals(1, logged(MainActivity.TAG, REWARD + ": 4.0"));
    }

    @Test
    public void randomRevenueStaysInItsRange() {
        for (int i = 0; i < 1000; i++) {
            double revenue = AdConfig.randomRevenue();
            // The value itself is the failure message, so a draw outside [0.5, 10) is shown in the
            // report.
            assertTrue(String.valueOf(revenue), revenue >= 0.5 && revenue < 10);
        }
    }
}
