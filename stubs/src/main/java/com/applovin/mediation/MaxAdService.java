package com.applovin.mediation;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AppLovin MAX ad service, which is not rebuilt here. A test or a try tells it,
 * per ad unit id, the revenue to fill with or that the unit gets no fill; a unit it was not told
 * about fills with DEFAULT_REVENUE. Every answer is posted to the main looper, as the SDK answers
 * asynchronously on the main thread, so a load may be asked for from any thread. It counts the
 * loads asked for per unit, as the service's own report would.
 */
public final class MaxAdService {

    public static final double DEFAULT_REVENUE = 1.0;

    /** A unit id mapped to null gets no fill. */
    private static final Map<String, Double> REVENUES = new HashMap<>();
    private static final Map<String, Integer> REQUESTS = new HashMap<>();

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
    }

    public static synchronized int requests(String adUnitId) {
        return REQUESTS.getOrDefault(adUnitId, 0);
    }

    public static void load(String adUnitId, Answer answer) {
        final Double revenue;
        synchronized (MaxAdService.class) {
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
