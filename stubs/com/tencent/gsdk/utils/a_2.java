package com.tencent.gsdk.utils;

import android.util.Log;

import com.tencent.gsdk.utils.h.c_2;

/**
 * Stand-in for the quality SDK's logger (outside code, not served; kept under the short name the
 * code calls). Each line goes to the log node the SDK was given, to logcat while debug is on, and
 * to the one log observer.
 */
public final class a_2 {
    private static final String TAG = "GSDK";
    private static volatile c_2 sNode;
    private static volatile a_3 sObserver;
    private static volatile boolean sDebug;

    /** Receives every log line of the SDK. */
    public interface a_3 {
        void onLog(String msg);
    }

    private a_2() {}

    public static void setNode(c_2 node) {
        sNode = node;
    }

    public static void setObserver(a_3 observer) {
        sObserver = observer;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void a(String msg) {
        a(msg, null);
    }

    public static void a(String msg, Throwable tr) {
        int level = null == tr ? Log.DEBUG : Log.ERROR;
        c_2 node = sNode;
        if (null != node) {
            node.println(level, TAG, msg, tr);
        }
        if (sDebug) {
            Log.println(level, TAG, null == tr ? msg : msg + '\n' + Log.getStackTraceString(tr));
        }
        a_3 observer = sObserver;
        if (null != observer) {
            observer.onLog(msg);
        }
    }
}
