/*
 * Thin wrappers that pass each call on to android.util.Log.
 */
package log;

import android.util.Log;

/**
 * The app's log calls, in each form the callers use, over android.util.Log.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * String.format uses the default locale and throws if format and args do not match.
     */
    public static void dFormat(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    /**
     * Despite its name, this logs at info level.
     */
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
