/*
 * Writes debug and error lines under one tag. String.valueOf turns a null message into the text
 * null instead of passing null to Log.
 */
package com.tencent.gcloud.msdk.tools;

import android.util.Log;

/** The SDK's log, tag "MSDK". */
public class MSDKLog {
    private static final String TAG = "MSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
