package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK's reward; the project reads nothing from it.
 */
public class MaxReward {
}
