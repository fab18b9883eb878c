package x0;

import android.util.Log;

/** The pay SDK's logger under its short names: b debug, e info, c warning, g error. */
public class Logger {
    public static void b(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void c(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void g(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
