/*
 * Forwards log writes and the log level to Jni, converting any thrown Throwable into a false
 * result instead of letting it propagate.
 */
package com.tencent.gcloud.httpdns.log;

final class JniWrapper {

    public static boolean logWrite2(int level, String log) {
        try {
            Jni.logWrite2(level, log);
            return true;
        } catch (Throwable ex) {
            return false;
        }
    }

    public static boolean setLogLevel(int level) {
        try {
            Jni.setLogLevel(level);
            return true;
        } catch (Throwable ex) {
            return false;
        }
    }
}
