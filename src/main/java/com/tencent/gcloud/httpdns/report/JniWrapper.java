/*
 * Wraps each native call made through Jni so that any Throwable it raises, a linkage error
 * included, becomes a return value instead: false, or INVALID_EVENT for event creation.
 * ReportBridge relies on these values to stop a report early instead of catching exceptions.
 */
package com.tencent.gcloud.httpdns.report;

/**
 * Jni调用包装类
 */
final class JniWrapper {

    /**
     * Returned when event creation throws; it equals ReportBridge.INVALID_EVENT_TOKEN, which is
     * how callers recognise the failure.
     */
    public static final long INVALID_EVENT = 0;

    public static long createReportEvent(int environment, String name) {
        try {
            return Jni.createReportEvent(environment, name);
        } catch (Throwable ignored) {
        }
        return INVALID_EVENT;
    }

    public static boolean destroyReportEvent(long token) {
        try {
            Jni.destroyReportEvent(token);
            return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * The three add variants differ only in key and value types: int key with long value, int key
     * with String value, and String key with String value.
     */
    public static boolean addIL(long token, int key, long value) {
        try {
            Jni.addIL(token, key, value);
            return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static boolean addIS(long token, int key, String value) {
        try {
            Jni.addIS(token, key, value);
            return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static boolean addSS(long token, String key, String value) {
        try {
            Jni.addSS(token, key, value);
            return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static boolean report(long token) {
        try {
            Jni.report(token);
            return true;
        } catch (Throwable ignored) {
        }
        return false;
    }
}
