package com.tencent.gcloud.gem.log;

/**
 * The engine's native log writer; JniWrapper catches its failures.
 */
final class Jni {
    static native void setLogLevel(int level);

    static native void logWrite2(int level, String message);
}
