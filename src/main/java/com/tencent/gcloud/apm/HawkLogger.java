/*
 * Static logcat helpers that tag every message "TApm" at debug, info or error level.
 */
package com.tencent.gcloud.apm;

import android.util.Log;

/**
 * The performance SDK's logcat writer.
 */
public final class HawkLogger {
    /**
     * One shared tag, so all of these lines can be filtered together in logcat.
     */
    private static final String TAG = "TApm";

    private HawkLogger() {}

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
