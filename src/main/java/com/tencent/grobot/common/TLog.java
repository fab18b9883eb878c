/*
 * Writes debug and error lines straight to logcat, with no level filter.
 */
package com.tencent.grobot.common;

import android.util.Log;

/**
 * @desc: 日志
 */
public class TLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
