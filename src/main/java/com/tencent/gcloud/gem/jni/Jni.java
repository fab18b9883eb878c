/*
 * Package-private natives: createReportEvent returns a long token that the add, report and destroy
 * calls take. The add forms differ only by int or string key and long or string value.
 */
package com.tencent.gcloud.gem.jni;

/**
 * The engine's native callback and report-event calls; JniWrapper catches their failures.
 */
final class Jni {
    static native void GSDKLogCallback(String log);

    static native void addIL(long eventToken, int keyId, long value);

    static native void addIS(long eventToken, int keyId, String value);

    static native void addSS(long eventToken, String key, String value);

    static native long createReportEvent(int environment, String eventName);

    static native void destroyReportEvent(long eventToken);

    static native void report(long eventToken);
}
