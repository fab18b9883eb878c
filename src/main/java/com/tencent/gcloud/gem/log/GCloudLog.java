/*
 * Writes log lines through the log package's JniWrapper at one of six numeric levels, with one
 * shortcut method for each level except NONE. println maps a level to its shortcut and prefixes
 * the tag in brackets, so tag "Net" with message "ok" becomes "[Net]ok".
 */
package com.tencent.gcloud.gem.log;

public class GCloudLog {

    public static final int LOG_LEVEL_DEBUG = 0;
    public static final int LOG_LEVEL_INFO = 1;
    public static final int LOG_LEVEL_WARNING = 2;
    public static final int LOG_LEVEL_EVENT = 3;
    public static final int LOG_LEVEL_ERROR = 4;
    public static final int LOG_LEVEL_NONE = 5;

    static {
        // Runs once when the class loads, so the level is set to DEBUG before any shortcut writes.
        JniWrapper.setLogLevel(LOG_LEVEL_DEBUG);
    }

    public static void d(String str) {
        JniWrapper.logWrite2(GCloudLog.LOG_LEVEL_DEBUG,str);
    }

    public static void e(String str) {
        JniWrapper.logWrite2(GCloudLog.LOG_LEVEL_EVENT,str);
    }

    public static void f(String str) {
        JniWrapper.logWrite2(GCloudLog.LOG_LEVEL_ERROR,str);
    }

    public static void i(String str) {
        JniWrapper.logWrite2(GCloudLog.LOG_LEVEL_INFO,str);
    }

    public static void println(int priority, String tag, String message) {
        // A priority matching no case, such as LOG_LEVEL_NONE (5), falls through the switch and
        // nothing is written.
        switch (priority) {
            case LOG_LEVEL_DEBUG:
                GCloudLog.d("[" + tag + "]"+ message);
                break;
            case LOG_LEVEL_INFO:
                GCloudLog.i("[" + tag + "]"+ message);
                break;
            case LOG_LEVEL_WARNING:
                GCloudLog.w("[" + tag + "]"+ message);
                break;
            case LOG_LEVEL_EVENT:
                GCloudLog.e("[" + tag + "]"+ message);
                break;
            case LOG_LEVEL_ERROR:
                GCloudLog.f("[" + tag + "]"+ message);
                break;
        }
    }

    public static void w(String str) {
        JniWrapper.logWrite2(GCloudLog.LOG_LEVEL_WARNING,str);
    }

}
