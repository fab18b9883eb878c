package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.IT;

/** The game's current sign-in, and how long the framework waits for a plug-in's sign-in. */
public class INTLAuth {
    public static final int OBSERVER_AUTH_PLUGIN = 106;
    public static final int OBSERVER_LOGOUT = 105;
    /** Seconds the framework waits for a sign-in that stays in the game. */
    public static final int DEFAULT_AUTH_OVER_TIME = 30;

    private static INTLAuthResult sAuthResult;

    /** The last sign-in a plug-in reported, null before any and after sign-out. */
    public static synchronized INTLAuthResult getAuthResult() {
        return sAuthResult;
    }

    /**
     * Keeps a successful sign-in or auto sign-in (methods 101 and 102 under observer 106; binding
     * reports there too and changes nothing) and forgets it on sign-out (105).
     */
    public static synchronized void keepAuthResult(int observerId, INTLResult result) {
        if (observerId == OBSERVER_LOGOUT) {
            sAuthResult = null;
        } else if (observerId == OBSERVER_AUTH_PLUGIN && result instanceof INTLAuthPluginResult && result.ret_code_ == 0
                && (result.method_id_ == 101 || result.method_id_ == 102)) {
            INTLAuthPluginResult pluginResult = (INTLAuthPluginResult) result;
            INTLAuthResult authResult = new INTLAuthResult(result.method_id_, 0, 0, "");
            authResult.channel_info_ = pluginResult.plugin_data_;
            sAuthResult = authResult;
        }
    }

    /**
     * A sign-in that goes through one of the apps named (comma-separated packages) leaves the game:
     * when one is installed the framework waits the plug-in's seconds, else its default.
     */
    public static int getPluginAuthOverTime(String packages, int seconds) {
        for (String name : packages.split(",")) {
            if (IT.isAppInstalledNative(name.trim())) {
                return seconds;
            }
        }
        return DEFAULT_AUTH_OVER_TIME;
    }
}
