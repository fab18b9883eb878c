/*
 * Wraps the Jni calls for a log callback and for building report events, turning any Throwable
 * into a false result, or into the zero token for event creation, so callers test return values
 * instead of catching. ReportBridge drives the event calls in order: createReportEvent yields a
 * token, addIL, addIS and addSS attach fields to it, report sends it, and destroyReportEvent
 * releases it.
 */
package com.tencent.gcloud.gem.jni;

import com.tencent.gsdk.utils.a_2;

public final class JniWrapper {
    /**
     * Returned by createReportEvent when its Jni call throws; ReportBridge.INVALID_EVENT_TOKEN has
     * the same value 0, so callers can detect that failure.
     */
    public static final long INVALID_EVENT = 0L;
    public static boolean GSDKLogCallback(String log) {
        boolean success = false;
        try {
            Jni.GSDKLogCallback(log);
            success = true;
        } catch (Throwable throwable) {
            // This is the only method here that hands the throwable on; the others discard it.
            a_2.a("GSDKLogCallback failed",throwable);
        }
        return success;
    }

    public static boolean addIL(long eventToken, int keyId, long value) {
        boolean success = false;
        try {
            Jni.addIL(eventToken,keyId,value);
            success = true;
        } catch (Throwable ignored) {}
        return success;
    }

    public static boolean addIS(long eventToken, int keyId, String value) {
        boolean success = false;
        try {
            Jni.addIS(eventToken,keyId,value);
            success = true;
        } catch (Throwable ignored) {}
        return success;
    }

    public static boolean addSS(long eventToken, String key, String value) {
        boolean success = false;
        try {
            Jni.addSS(eventToken,key,value);
            success = true;
        } catch (Throwable ignored) {}
        return success;
    }

    public static long createReportEvent(int environment, String eventName) {
        long eventToken = INVALID_EVENT;
        try {
            eventToken = Jni.createReportEvent(environment,eventName);
        } catch (Throwable ignored) {}
        return eventToken;
    }

    public static boolean destroyReportEvent(long eventToken) {
        boolean success = false;
        try {
            Jni.destroyReportEvent(eventToken);
            success = true;
        } catch (Throwable ignored) {}
        return success;
    }

    public static boolean report(long eventToken) {
        boolean success = false;
        try {
            Jni.report(eventToken);
            success = true;
        } catch (Throwable ignored) {}
        return success;
    }

}
