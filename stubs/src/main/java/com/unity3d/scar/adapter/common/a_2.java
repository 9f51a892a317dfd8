package com.unity3d.scar.adapter.common;

/**
 * Stand-in for the ad SDK's signal collection listener, which the SDK's bidding code implements
 * and hands in.
 */
public interface a_2 {

    /** The signal was collected. */
    void a(String signal);

    /** Collecting failed, for the reason given. */
    void b(String message);
}
