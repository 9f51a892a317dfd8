/*
 * Holds the shared ad settings: a test flag, the SDK keys, an A and a B unit id for each ad
 * format, a logging hook and a random revenue helper. The ad classes read only the A ids into
 * their unit arrays.
 */
package org.cocos2dx.javascript;

import java.util.Random;

public class AdConfig {

    //测试模式.
    public static final boolean IS_TEST =false;

    public static final String SDK_KEY = "YOUR_APPLOVIN_SDK_KEY";

    public static final String ADREVIEW_KEY = "YOUR_AD_REVIEW_KEY";

    //插屏广告
    public static final String ADINTER_UNIT_ID_A = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    /**
     * The B ids are empty and appear in none of the ad classes' unit arrays.
     */
    public static final String ADINTER_UNIT_ID_B = "";
    //激励广告
    public static final String ADREWARD_UNIT_ID_A = "YOUR_REWARDED_AD_UNIT_ID";
    public static final String ADREWARD_UNIT_ID_B = "";
    //开屏广告
    public static final String ADOPEN_UNIT_ID_A = "YOUR_APP_OPEN_AD_UNIT_ID";
    public static final String ADOPEN_UNIT_ID_B = "";
    //原生广告
    public static final String ADNATIVE_INIT_ID_A = "YOUR_NATIVE_AD_UNIT_ID";
    public static final String ADNATIVE_INIT_ID_B = "";

    public static final String ADBANNER_UNIT_ID_A = "YOUR_BANNER_AD_UNIT_ID";
    public static final String ADBANNER_UNIT_ID_B = "";

    /**
     * The body is empty, so every log call that routes through here produces no output.
     */
    public static void myAdLogD(String msg) {
    }

    public static double randomRevenue() {
        Random random = new Random();
        // nextDouble returns a value in [0, 1), so the result lies in [0.5, 10.0), with 10.0
        // itself excluded.
        return random.nextDouble() * 9.5 + 0.5; // Generates a random double between 0.5 and 10.0
    }
}
