package com.tencent.msdk.dns.base.log;

import android.util.Log;

/**
 * Stand-in for the HTTP DNS SDK's logcat node: writes each line to android.util.Log.
 */
public final class AndroidLogNode implements ILogNode {
    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        Log.println(priority, tag, null == tr ? msg : msg + '\n' + Log.getStackTraceString(tr));
    }
}
