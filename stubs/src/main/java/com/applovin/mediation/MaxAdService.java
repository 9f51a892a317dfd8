package com.applovin.mediation;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the AppLovin MAX ad service, which is not rebuilt here. A test or a try tells it,
 * per ad unit id, the revenue to fill with or that the unit gets no fill; a unit it was not told
 * about fills with DEFAULT_REVENUE. Every answer is posted to the main looper, as the SDK answers
 * asynchronously on the main thread, so a load may be asked for from any thread. It counts the
 * loads asked for per unit, as the service's own report would, and the native ads handed out and
 * not yet destroyed. A test may also tell it that the user closes a unit's rewarded ads early.
 */
public final class MaxAdService {

    public static final double DEFAULT_REVENUE = 1.0;

    /** A unit id mapped to null gets no fill. */
    private static final Map<String, Double> REVENUES = new HashMap<>();
    private static final Map<String, Integer> REQUESTS = new HashMap<>();
    private static final Map<String, Integer> HELD = new HashMap<>();
    private static final Set<String> CLOSED_EARLY = new HashSet<>();

    /** What a load hears back. */
    public interface Answer {
        void loaded(MaxAd ad);

        void failed(String adUnitId, MaxError error);
    }

    private MaxAdService() {
    }

    public static synchronized void fill(String adUnitId, double revenue) {
        REVENUES.put(adUnitId, revenue);
    }

    public static synchronized void noFill(String adUnitId) {
        REVENUES.put(adUnitId, null);
    }

    public static synchronized void reset() {
        REVENUES.clear();
        REQUESTS.clear();
        HELD.clear();
        CLOSED_EARLY.clear();
    }

    public static synchronized void closeEarly(String adUnitId) {
        CLOSED_EARLY.add(adUnitId);
    }

    public static synchronized boolean watchedToEnd(String adUnitId) {
        return !CLOSED_EARLY.contains(adUnitId);
    }

    /** Adds change to the unit's count of native ads held and not destroyed. */
    public static synchronized void held(String adUnitId, int change) {
        HELD.merge(adUnitId, change, Integer::sum);
    }

    public static synchronized int held(String adUnitId) {
        return HELD.getOrDefault(adUnitId, 0);
    }

    public static synchronized int requests(String adUnitId) {
        return REQUESTS.getOrDefault(adUnitId, 0);
    }

    public static void load(String adUnitId, Answer answer) {
        final Double revenue;
        synchronized (MaxAdService.class) {
            // A real load goes over the network. Here the outcome comes from the table alone: a
            // unit never named always fills at DEFAULT_REVENUE, and a no-fill is the only failure.
            revenue = REVENUES.containsKey(adUnitId) ? REVENUES.get(adUnitId) : Double.valueOf(DEFAULT_REVENUE);
            REQUESTS.merge(adUnitId, 1, Integer::sum);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (revenue == null) {
                answer.failed(adUnitId, new MaxError("No fill for " + adUnitId));
            } else {
                answer.loaded(new MaxAd(adUnitId, revenue));
            }
        });
    }
}
