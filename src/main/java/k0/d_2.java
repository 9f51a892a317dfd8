/*
 * Each constant maps to the Google AdFormat of the same name, as the provider test checks.
 */
package k0;

/**
 * The ad formats that signals are collected for.
 */
public enum d_2 {
    BANNER,
    INTERSTITIAL,
    REWARDED
}
