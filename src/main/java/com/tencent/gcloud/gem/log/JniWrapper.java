/*
 * Gives the log package two Jni calls, one setting the level and one writing a message, each
 * returning false instead of throwing when the Jni call fails.
 */
package com.tencent.gcloud.gem.log;

final class JniWrapper {

    public static boolean setLogLevel(int level) {
        boolean success = false;
        try {
            Jni.setLogLevel(level);
            success = true;
        }catch (Throwable ignored) {}
        return success;
    }

    public static boolean logWrite2(int level, String message) {
        boolean success = false;
        try {
            Jni.logWrite2(level,message);
            success = true;
        }catch (Throwable ignored) {}
        return success;
    }

}
