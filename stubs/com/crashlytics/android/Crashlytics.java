/*
 * Stand-in for the crash-report service's kit (its SDK is not served here). It reports nothing.
 */
package com.crashlytics.android;

/**
 * Empty here; the SDK's kit class offers static logging calls.
 */
public class Crashlytics {
}
