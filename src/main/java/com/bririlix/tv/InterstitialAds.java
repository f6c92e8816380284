/*
 * Keeps one static wall-clock timestamp in milliseconds, set by onAppBackgrounded, that other code
 * can compare against when the app returns.
 */
package com.bririlix.tv;

/**
 * When the whole app last went to the background, for the ad shown on return.
 */
public class InterstitialAds {
    static long backgroundedAt;

    public static void onAppBackgrounded() {
        backgroundedAt = System.currentTimeMillis();
    }
}
