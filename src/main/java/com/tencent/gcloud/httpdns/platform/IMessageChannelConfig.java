package com.tencent.gcloud.httpdns.platform;

/**
 * Where Platform delivers messages: the static one-String methods of the JNI class, or, under
 * Unity, the named game object.
 */
public interface IMessageChannelConfig {
    Class<?> getJniClass();

    String getUnityGameObjectName();
}
