/*
 * Answers the DNS core's remote-config lookups by passing each key and its default straight to the
 * JniWrapper method for the same value type. Nothing is cached here, so every lookup goes through
 * JniWrapper again.
 */
package com.tencent.gcloud.httpdns.config;

import com.tencent.msdk.dns.core.config.IRemoteConfigProvider;

/**
 * The defValue of each getter is handed on unchanged, so the value for a missing key is decided in
 * JniWrapper.
 */
public final class GCloudCoreRemoteConfigProvider implements IRemoteConfigProvider {
    public boolean getBool(String key, boolean defValue) {
        return JniWrapper.getBool(key, defValue);
    }

    public double getDouble(String key, double defValue) {
        return JniWrapper.getDouble(key, defValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        return JniWrapper.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return JniWrapper.getLong(key, defValue);
    }

    @Override
    public String getString(String key, String defValue) {
        return JniWrapper.getString(key, defValue);
    }
}
