package com.tencent.msdk.dns.core.config;

/**
 * Stand-in for the HTTP DNS SDK's remote-config provider contract: the resolver may read its
 * settings through it.
 */
public interface IRemoteConfigProvider {
    int getInt(String key, int defValue);

    String getString(String key, String defValue);
}
