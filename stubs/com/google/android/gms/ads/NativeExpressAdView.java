/*
 * Stand-in for the ad service's native ad view (the ad SDK is not served here): an empty view
 * that shows nothing, like the banner stand-in.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Extends AdView here, unlike the SDK.
 */
public class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
