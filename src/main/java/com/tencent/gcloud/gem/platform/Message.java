package com.tencent.gcloud.gem.platform;

import android.text.TextUtils;

import com.tencent.gcloud.gem.jni.JniWrapper;

/**
 * A call back to the engine: the static one-String method methodName of JNI_ClASS (or the engine's
 * own channel) receives content.
 */
public final class Message {
    public static final Class<?> JNI_ClASS = JniWrapper.class;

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
