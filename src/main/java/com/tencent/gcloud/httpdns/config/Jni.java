package com.tencent.gcloud.httpdns.config;

/**
 * The engine's native remote-config lookups; JniWrapper catches their failures.
 */
final class Jni {
    static native boolean getBool(String key, boolean defVal);

    static native double getDouble(String key, double defVal);

    static native int getInt(String key, int defVal);

    static native long getLong(String key, long defVal);

    static native String getString(String key, String defVal);
}
