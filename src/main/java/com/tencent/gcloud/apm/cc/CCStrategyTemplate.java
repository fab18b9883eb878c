package com.tencent.gcloud.apm.cc;

/**
 * A cloud-control strategy: whether the module and each of its features are on.
 */
public abstract class CCStrategyTemplate {
    public abstract boolean isFeatureEnabled(String funcName);

    public abstract boolean checkModuleEnabled();
}
