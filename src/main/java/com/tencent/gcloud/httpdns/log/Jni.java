package com.tencent.gcloud.httpdns.log;

/**
 * The engine's native log writer; JniWrapper catches its failures.
 */
final class Jni {
    static native void logWrite2(int level, String log);

    static native void setLogLevel(int level);
}
