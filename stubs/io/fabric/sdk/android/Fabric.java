/*
 * Stand-in for the crash-report service's entry point (its SDK is not served here). It starts
 * nothing and reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    /**
     * Returns a new object on each call; the real one keeps a singleton.
     */
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
