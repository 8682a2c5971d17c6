/*
 * Non-instantiable; entry() writes a single info log line and does nothing else.
 */
package util001.framework;

import android.util.Log;

/**
 * Brings the app's framework up: EntryApplication calls entry() first thing in attachBaseContext.
 */
public final class load {
    private load() {
    }

    public static void entry() {
        Log.i("util001", "framework loaded");
    }
}
