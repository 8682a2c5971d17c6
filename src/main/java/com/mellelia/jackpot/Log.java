/*
 * Static wrappers over android.util.Log that always use the fixed tag jackpot. String.valueOf logs
 * a null message as null, and the three-argument form also logs the throwable's stack trace.
 */
package com.mellelia.jackpot;

/**
 * The jackpot components' log, under one tag.
 */
public final class Log {
    private static final String TAG = "jackpot";

    private Log() {
    }

    public static void d(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable e) {
        android.util.Log.e(TAG, String.valueOf(msg), e);
    }
}
