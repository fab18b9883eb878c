/*
 * An immutable message from the DNS layer to the engine. isValid, which Platform checks before
 * sending, needs a non-null message with a non-empty method name and non-null content, so empty
 * content still passes.
 */
package com.tencent.gcloud.httpdns.platform;

import android.text.TextUtils;

/**
 * A call back to the engine: methodName receives content.
 */
public final class Message {
    public final String methodName;
    public final String content;
    public final boolean needRunOnPlatformUiThread;

    public Message(String methodName, String content, boolean needRunOnPlatformUiThread) {
        this.methodName = methodName;
        this.content = content;
        this.needRunOnPlatformUiThread = needRunOnPlatformUiThread;
    }

    public static boolean isValid(Message message) {
        return null != message && !TextUtils.isEmpty(message.methodName) && null != message.content;
    }
}
