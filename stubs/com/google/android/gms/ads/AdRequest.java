/*
 * Stand-in for the ad service's request (the ad SDK is not served here). It carries nothing:
 * no ad is ever requested.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    /**
     * Has no setters here, unlike the SDK's builder.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
