/*
 * Stand-in for the ad service's full-screen ad (the ad SDK is not served here). No ad ever
 * arrives: loadAd calls no listener and isLoaded() is always false, so callers take their
 * no-ad branches.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Shows nothing; the SDK displays the loaded full-screen ad.
     */
    public void show() {
    }

    public void setAdListener(AdListener listener) {
    }
}
