/*
 * Holds one static mutable int, 0 by default, that ErrReport's handler logs with each crash.
 */
package util001.notification;

/**
 * Options of the error reporting; the application sets them before ErrReport.start.
 */
public final class ErrUtil {
    /** Option mode of the reports, written into each one. */
    public static int optMode = 0;

    private ErrUtil() {
    }
}
