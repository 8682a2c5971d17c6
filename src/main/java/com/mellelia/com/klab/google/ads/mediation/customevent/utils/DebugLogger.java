/*
 * Static helpers that pass a caller-given tag and message to Android's debug and error logs;
 * String.valueOf turns a null message into the text null.
 */
package com.mellelia.com.klab.google.ads.mediation.customevent.utils;

import android.util.Log;

/**
 * The mediation adapters' log: the adapter's name is the tag.
 */
public final class DebugLogger {
    private DebugLogger() {
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
