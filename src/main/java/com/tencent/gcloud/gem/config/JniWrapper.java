/*
 * Reads typed configuration values by key through Jni, with one static getter per type, and every
 * getter follows the same pattern. The result starts as the caller's default and is replaced only
 * if the Jni call returns normally. If that call throws anything, including an Error, the default
 * is returned unchanged. The default is also handed to Jni along with the key.
 */
package com.tencent.gcloud.gem.config;

public class JniWrapper {

    public static boolean getBool(String key, boolean defValue) {
        boolean value = defValue;
        try{
            value =  Jni.getBool(key, defValue);
        } catch (Throwable ignored) {
        }
        return value;
    }

    public static double getDouble(String key, double defValue) {
        double value = defValue;
        try{
            value =  Jni.getDouble(key, defValue);
        } catch (Throwable ignored) {}
        return value;
    }

    public static int getInt(String key, int defValue) {
        int value = defValue;
        try{
            value =  Jni.getInt(key, defValue);
        } catch (Throwable ignored) {}
        return value;
    }
    public static long getLong(String key, long defValue) {
        long value = defValue;
        try{
            value =  Jni.getLong(key, defValue);
        } catch (Throwable ignored) {}
        return value;
    }
    public static String getString(String key, String defValue) {
        String value = defValue;
        try{
            value =  Jni.getString(key, defValue);
        } catch (Throwable ignored) {}
        return value;
    }
}
