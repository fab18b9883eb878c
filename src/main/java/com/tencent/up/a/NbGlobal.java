package com.tencent.up.a;

import android.content.Context;

/**
 * The NB SDK's global context and settings: the application context, the context of the screen
 * showing the assistant (if any) and the debug flag.
 */
public class NbGlobal {

    private static Context applicationContext;
    private static Context currentContext;
    private static boolean debug;

    public static void setApplicationContext(Context context) {
        applicationContext = context == null ? null : context.getApplicationContext();
    }

    public static void setCurrentContext(Context context) {
        currentContext = context;
    }

    /**
     * The current context, else the application context.
     */
    public static Context getContext() {
        return currentContext != null ? currentContext : applicationContext;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }
}
