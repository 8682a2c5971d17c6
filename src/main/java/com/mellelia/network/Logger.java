/*
 * Static helpers that write debug and error messages to the Android log under one fixed tag.
 * enable() returns true, so every call logs.
 */
package com.mellelia.network;

import android.util.Log;

public class Logger {
    private static boolean enable() {
        return true;
    }

    private static final String TAG = "KLabNetwork";

    public static void d(final String format, final Object... args) {
        if (!enable()) return;

        // Formats with String.format before logging.
        d(String.format(format, args));
    }

    public static void d(final CharSequence msg) {
        if (!enable()) return;
        Log.d(TAG, msg.toString());
    }

    public static void d(final CharSequence msg, final Throwable e) {
        if (!enable()) return;
        if (msg == null) return;
        Log.d(TAG, msg.toString(), e);
    }

    public static void e(final Throwable e) {
        if (!enable()) return;
        // Logs nothing if the exception has no localized message, because the two-argument form
        // skips a null message.
        e(e.getLocalizedMessage(), e);
    }

    public static void e(final CharSequence msg, final Throwable e) {
        if (!enable()) return;
        if (msg == null) return;
        Log.e(TAG, msg.toString(), e);
    }

}
