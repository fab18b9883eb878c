/*
 * Crash-report plug-in contract: init prepares the channel, logInfo forwards a log line,
 * reportException sends an error with its stack and extra fields, and setUserId and setUserValue
 * attach user data.
 */
package com.tencent.gcloud.msdk.core.crash;

import java.util.HashMap;

/** A crash-report plug-in, com.tencent.gcloud.msdk.crash.&lt;Channel&gt;Crash(). */
public interface CrashInterface {
    void init();

    void logInfo(int level, String tag, String log);

    void reportException(int type, String exceptionName, String exceptionMsg, String exceptionStack, HashMap<String, String> extInfo);

    void setUserId(String userId);

    void setUserValue(String key, String value);
}
