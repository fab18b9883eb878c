package com.tencent.gcloud.gem.config;

/**
 * The engine's native remote-config lookups; JniWrapper catches their failures.
 */
final class Jni {
    static native boolean getBool(String key, boolean defValue);

    static native double getDouble(String key, double defValue);

    static native int getInt(String key, int defValue);

    static native long getLong(String key, long defValue);

    static native String getString(String key, String defValue);
}
