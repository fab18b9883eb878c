/*
 * Loads the native library "grobot" when the class is first initialized and exposes static native
 * entry points for show and close events, recording and URL callbacks. A failed load is only
 * printed, so each native call then fails when it is made.
 */
package com.tencent.grobot.jni;

import com.tencent.grobot.common.TLog;

public class JNIManager {

    static {
        try {
            TLog.e("grobot_so", "load library!");
            System.loadLibrary("grobot");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static native void onGRobotShow();

    public static native void onGRobotClose();

    public static native void startRecord();

    public static native void stopRecord(int startType);

    public static native void urlCallback(String url);
    
    /**
     * Creates the instance lazily under the class lock; it holds no state, since all native
     * methods are static.
     */
    public static synchronized JNIManager getsInstance() {
        if (sInstance==null) {
            sInstance = new JNIManager();
        }
        return sInstance;   
    }

    public static JNIManager sInstance = null;
}
