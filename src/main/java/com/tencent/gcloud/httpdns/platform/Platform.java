package com.tencent.gcloud.httpdns.platform;

import com.tencent.msdk.dns.base.log.DnsLog;

/**
 * Delivers messages to the engine through the installed channel: UnitySendMessage to the named game
 * object when Unity's player class loads, else the JNI class's static one-String method.
 */
public final class Platform {
    private static Class<?> sUnityPlayerClass;
    private static volatile Platform sPlatform = new Platform(null);

    static {
        try {
            sUnityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
        } catch (ClassNotFoundException e) {
            sUnityPlayerClass = null;
        }
    }

    private final IMessageChannelConfig mConfig;

    private Platform(IMessageChannelConfig config) {
        mConfig = config;
    }

    public static void install(IMessageChannelConfig config) {
        sPlatform = new Platform(config);
    }

    public static Platform get() {
        return sPlatform;
    }

    /**
     * Invalid messages, or any before install, are dropped; failures are only logged.
     */
    public void sendMessage(Message message) {
        if (null == mConfig || !Message.isValid(message)) {
            return;
        }
        try {
            if (null != sUnityPlayerClass) {
                sUnityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class)
                        .invoke(null, mConfig.getUnityGameObjectName(), message.methodName, message.content);
            } else {
                mConfig.getJniClass().getMethod(message.methodName, String.class).invoke(null, message.content);
            }
        } catch (Exception e) {
            DnsLog.e(e, "Send message %s failed", message.methodName);
        }
    }
}
