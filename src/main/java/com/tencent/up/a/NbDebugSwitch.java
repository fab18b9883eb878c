package com.tencent.up.a;

/**
 * The NB SDK's debug switches: pages from the debug server (nb), pages from a local bundle (local),
 * and the SDK's log.
 */
public class NbDebugSwitch {

    private static boolean nbDebug;
    private static boolean localDebug;
    private static boolean logEnabled;

    public static void setNbDebug(boolean debug) {
        nbDebug = debug;
    }

    public static void setLocalDebug(boolean debug) {
        localDebug = debug;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }
}
