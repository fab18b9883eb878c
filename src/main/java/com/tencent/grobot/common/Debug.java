/*
 * Stores three debug switches (NB, local and log) as booleans in the shared preferences of
 * GRobotApplication.self(), and reads them back with false as the default. debug() turns a
 * colon-separated command into one setter call. XYEnterManager.showNBView reads these flags when
 * it configures NbSdk.
 */
package com.tencent.grobot.common;

import com.tencent.grobot.GRobotApplication;
import com.tencent.up.a.a.SharedPrefUtils;

/**
 * @desc: 调试
 */
public class Debug {

    public static final String DEBUG_NB_KEY = "DEBUG_NB_KEY";
    public static final String DEBUG_LOCAL_KEY = "DEBUG_LOCAL_KEY";
    public static final String DEBUG_LOG_KEY = "DEBUG_LOG_KEY";

    public static void debug(String args) {
        // For example, "xydebug:nb:enable" splits into three parts and calls setNBDebug(true),
        // while "xydebug:nb:off" calls setNBDebug(false). A different part count, a first part
        // other than "xydebug" or an unknown second part changes nothing.
        String[] arguments = args.split(":");
        if (arguments.length == 3 && arguments[0].equals("xydebug")) {
            if (arguments[1].equals("nb")) {
                setNBDebug(arguments[2].equals("enable"));
            } else if (arguments[1].equals("local")) {
                setLocalDebug(arguments[2].equals("enable"));
            } else if (arguments[1].equals("log")) {
                setLog(arguments[2].equals("enable"));
            }
        }
    }

    public static boolean isLocalDebug() {
        // Preferences are fetched again on each read, so the latest committed value is returned.
        SharedPrefUtils sp = SharedPrefUtils.getPrefs(GRobotApplication.self());
        return sp.getBoolean(DEBUG_LOCAL_KEY, false);
    }

    public static boolean isLog() {
        SharedPrefUtils sp = SharedPrefUtils.getPrefs(GRobotApplication.self());
        return sp.getBoolean(DEBUG_LOG_KEY, false);
    }

    /**
     * 是否开启NB调试
     */
    public static boolean isNBDebug() {
        SharedPrefUtils sp = SharedPrefUtils.getPrefs(GRobotApplication.self());
        return sp.getBoolean(DEBUG_NB_KEY, false);
    }

    public static void setLocalDebug(boolean debug) {
        SharedPrefUtils sp = SharedPrefUtils.getPrefs(GRobotApplication.self());
        // commit writes synchronously, so a following isLocalDebug() already sees the new value.
        sp.edit().putBoolean(DEBUG_LOCAL_KEY, debug).commit();
    }

    public static void setLog(boolean debug) {
        com.tencent.up.a.a.SharedPrefUtils sp = com.tencent.up.a.a.SharedPrefUtils.getPrefs(GRobotApplication.self());
        sp.edit().putBoolean(DEBUG_LOG_KEY, debug).commit();
    }

    public static void setNBDebug(boolean debug) {
        com.tencent.up.a.a.SharedPrefUtils sp = com.tencent.up.a.a.SharedPrefUtils.getPrefs(GRobotApplication.self());
        sp.edit().putBoolean(DEBUG_NB_KEY, debug).commit();
    }
}
