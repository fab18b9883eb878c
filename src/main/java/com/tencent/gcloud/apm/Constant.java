package com.tencent.gcloud.apm;

/**
 * Names of the quality-config cache (QccCache).
 */
public final class Constant {
    public static final String QCC_CACHE_FILE_SP = "apm_qcc_cache";
    public static final String QCC_CACHE_VERSION_KEY = "qcc_cache_version";

    private Constant() {}
}
