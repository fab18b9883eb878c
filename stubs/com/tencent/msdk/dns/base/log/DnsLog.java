package com.tencent.msdk.dns.base.log;

import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the HTTP DNS SDK's logger: formats a line and hands it to every added node, once
 * the resolver's init has turned logging on, at or above its level.
 */
public final class DnsLog {
    private static final String TAG = "HTTPDNS";
    private static final List<ILogNode> sNodes = new CopyOnWriteArrayList<>();
    private static volatile int sLevel = Integer.MAX_VALUE;

    private DnsLog() {}

    public static void addLogNode(ILogNode node) {
        if (null != node) {
            sNodes.add(node);
        }
    }

    /** Integer.MAX_VALUE writes nothing. */
    public static void setLogLevel(int level) {
        sLevel = level;
    }

    public static void d(String format, Object... args) {
        println(Log.DEBUG, null, format, args);
    }

    public static void e(Throwable tr, String format, Object... args) {
        println(Log.ERROR, tr, format, args);
    }

    private static void println(int priority, Throwable tr, String format, Object... args) {
        if (priority < sLevel) {
            return;
        }
        String msg = 0 == args.length ? format : String.format(Locale.US, format, args);
        for (ILogNode node : sNodes) {
            node.println(priority, TAG, msg, tr);
        }
    }
}
