/*
 * Writes leveled log lines through the package's JniWrapper, using the integer levels 0 to 5
 * defined below. The single-letter methods each write at one fixed level. Note that e writes at
 * EVENT and f writes at ERROR. println picks the method from the numeric priority and prefixes the
 * tag in brackets.
 */
package com.tencent.gcloud.httpdns.log;

public class GCloudLog {
    public static final int LOG_LEVEL_DEBUG = 0;
    public static final int LOG_LEVEL_INFO = 1;
    public static final int LOG_LEVEL_WARNING = 2;
    public static final int LOG_LEVEL_EVENT = 3;
    public static final int LOG_LEVEL_ERROR = 4;
    public static final int LOG_LEVEL_NONE = 5;

    static {
        // Runs once, when the class is first used, before any write. The boolean result is
        // ignored, so a failing native call goes unnoticed.
        JniWrapper.setLogLevel(LOG_LEVEL_DEBUG);
    }

    public static void d(final String msg) {
        JniWrapper.logWrite2(LOG_LEVEL_DEBUG, msg);
    }

    public static void e(final String msg) {
        JniWrapper.logWrite2(LOG_LEVEL_EVENT, msg);
    }

    public static void f(final String msg) {
        JniWrapper.logWrite2(LOG_LEVEL_ERROR, msg);
    }

    public static void i(final String msg) {
        JniWrapper.logWrite2(LOG_LEVEL_INFO, msg);
    }

    /**
     * For example, priority 1, tag "DNS" and msg "ok" writes "[DNS]ok" at INFO. LOG_LEVEL_NONE and
     * any out-of-range value fall to the default branch and are dropped.
     */
    public static void println(int priority, String tag, String msg) {
        switch (priority) {
            case LOG_LEVEL_DEBUG:
                d("[" + tag + "]" + msg);
                break;

            case LOG_LEVEL_INFO:
                i("[" + tag + "]" + msg);
                break;

            case LOG_LEVEL_WARNING:
                w("[" + tag + "]" + msg);
                break;

            case LOG_LEVEL_EVENT:
                e("[" + tag + "]" + msg);
                break;

            case LOG_LEVEL_ERROR:
                f("[" + tag + "]" + msg);
                break;

            default:
                break;
        }
    }

    public static void w(final String msg) {
        JniWrapper.logWrite2(LOG_LEVEL_WARNING, msg);
    }
}
