package com.tencent.up.common.util;

import android.util.Log;

import com.tencent.up.a.NbDebugSwitch;

/**
 * The NB SDK's log; quiet unless the log switch is on.
 */
public class Logger {

    public static void log(String tag, String msg) {
        if (NbDebugSwitch.isLogEnabled()) {
            Log.i(tag, msg);
        }
    }
}
