package com.tencent.gcloud.transceivertool.util;

import android.util.Log;

import java.io.File;

/**
 * The SDK's logcat writer. Lines below the level are dropped; the level is INFO until the debug log
 * file turns the debug mode on.
 */
public final class LogUtil {
    private static final int DEFAULT_LEVEL = Log.INFO;
    private static volatile int sLevel = DEFAULT_LEVEL;

    private LogUtil() {}

    /** A level of android.util.Log, e.g. Log.VERBOSE writes every line. */
    public static void setLevel(int level) {
        sLevel = level;
    }

    public static boolean checkDebugLogFile(String path) {
        return null != path && new File(path).isFile();
    }

    /** Leaves the debug mode: back to the default level. */
    public static void closeAllLogMode() {
        sLevel = DEFAULT_LEVEL;
    }

    public static void v(String tag, String msg) {
        println(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    private static void println(int priority, String tag, String msg) {
        if (priority >= sLevel) {
            Log.println(priority, tag, msg);
        }
    }
}
