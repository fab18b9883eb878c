/*
 * Lazily creates a single main-looper Handler, shared by all callers; synchronized so it is built
 * once.
 */
package com.tencent.grobot.common;

import android.os.Handler;
import android.os.Looper;

/**
 * @desc: 主线程Handler
 */
public class HandlerUtils {

    private static Handler mainHandler;

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
