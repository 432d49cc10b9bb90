/*
 * Stand-in for the ad service's listener (the ad SDK is not served here). The stand-in views and
 * the interstitial never call it, since no ad ever arrives.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
