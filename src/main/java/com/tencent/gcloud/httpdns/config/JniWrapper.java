/*
 * Reads typed configuration values through Jni by key. Each getter returns the caller's default
 * whenever the native call throws anything, so callers always get a value back and never see an
 * exception.
 */
package com.tencent.gcloud.httpdns.config;

public class JniWrapper {

    public static boolean getBool(String key, boolean defVal) {
        try {
            return Jni.getBool(key, defVal);
        } catch (Throwable ex) {
            return defVal;
        }
    }

    public static double getDouble(String key, double defVal) {
        try {
            return Jni.getDouble(key, defVal);
        } catch (Throwable ex) {
            return defVal;
        }
    }

    public static int getInt(String key, int defVal) {
        try {
            return Jni.getInt(key, defVal);
        } catch (Throwable ex) {
            return defVal;
        }
    }

    public static long getLong(String key, long defVal) {
        try {
            return Jni.getLong(key, defVal);
        } catch (Throwable ex) {
            return defVal;
        }
    }

    public static String getString(String key, String defVal) {
        try {
            return Jni.getString(key, defVal);
        } catch (Throwable ex) {
            return defVal;
        }
    }
}
