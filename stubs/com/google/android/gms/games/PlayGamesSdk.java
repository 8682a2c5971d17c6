package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Play Games, a sign-in service that no registry serves: initialising only notes that
 * it happened.
 */
public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        Log.i("PlayGamesSdk", "initialized for " + context.getPackageName());
    }
}
