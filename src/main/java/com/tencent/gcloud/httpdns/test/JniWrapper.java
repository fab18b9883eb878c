package com.tencent.gcloud.httpdns.test;

/**
 * The engine's native receiver of test-log lines; Platform catches the failure of its call.
 */
public final class JniWrapper {
    public static native void OnTestLog(String log);
}
