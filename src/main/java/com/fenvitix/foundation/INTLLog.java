/*
 * Each level forwards to android.util.Log under one tag. String.valueOf turns a null message into
 * the text "null".
 */
package com.fenvitix.foundation;

import android.util.Log;

/** The framework's log, tag "INTL". */
public class INTLLog {
    private static final String TAG = "INTL";

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
