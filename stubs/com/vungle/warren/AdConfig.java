package com.vungle.warren;

/**
 * Stand-in for the Vungle SDK's playback settings; the adapter uses the defaults.
 */
public class AdConfig {
}
