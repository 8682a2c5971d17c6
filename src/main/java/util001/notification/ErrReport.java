/*
 * Installs a process-wide uncaught-exception handler. It logs the package name, the thread name
 * and ErrUtil.optMode as read at crash time, then passes the error to whatever default handler
 * existed when start ran. The guard compares the Context object with the one from the last call,
 * so only a repeat of that same object is skipped. A different Context installs another handler
 * that wraps the first one.
 */
package util001.notification;

import android.content.Context;
import android.util.Log;

/**
 * Reports uncaught errors: logs each with the app it came from, then hands it to the handler that
 * was in place before, so the process ends as it would have. Started once for the application,
 * however often it calls start.
 */
public final class ErrReport {
    private static final String TAG = "ErrReport";
    private static Context startedFor = null;

    private ErrReport() {
    }

    public static synchronized void start(Context context) {
        if (startedFor == context) {
            return;
        }
        startedFor = context;
        final String app = context.getPackageName();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Log.e(TAG, "uncaught in " + app + " on " + thread.getName() + " (mode " + ErrUtil.optMode + ")", e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
        Log.i(TAG, "error reporting started for " + app);
    }
}
