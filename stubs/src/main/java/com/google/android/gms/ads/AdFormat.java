package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad formats: those that the project asks signals for.
 */
public enum AdFormat {
    /**
     * The SDK's AdFormat also has NATIVE and other formats.
     */
    BANNER,
    INTERSTITIAL,
    REWARDED
}
