package com.taltator.addapptr;

/**
 * Stand-in for the ad mediation framework's list of ad networks: the two this project adapts.
 */
public enum AdNetwork {
    INNERACTIVE,
    VUNGLE
}
