/*
 * Package-private natives built around the long token from createReportEvent, which every other
 * call takes. addIL, addIS and addSS differ only in their key and value types.
 */
package com.tencent.gcloud.httpdns.report;

/**
 * The engine's native report-event calls; JniWrapper catches their failures.
 */
final class Jni {
    static native long createReportEvent(int environment, String name);

    static native void destroyReportEvent(long token);

    static native void addIL(long token, int key, long value);

    static native void addIS(long token, int key, String value);

    static native void addSS(long token, String key, String value);

    static native void report(long token);
}
