package com.crashlytics.android.core;

/**
 * Stand-in for the crash-reporting kit's second kit, which is not served here; it has no work of
 * its own.
 */
public class CrashlyticsCore {
}
