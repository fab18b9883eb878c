/*
 * Only holds what it is given: unlike Adjust's own config, the constructor checks neither the app
 * token nor the environment.
 */
package com.adjust.sdk;

import android.content.Context;

/** Stand-in for Adjust's config (see Adjust): holds what it is given. */
public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;
    public final String appToken;
    public final String environment;
    public String defaultTracker;
    LogLevel logLevel;
    public OnDeeplinkResponseListener deeplinkResponseListener;
    public long[] appSecret;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setDefaultTracker(String defaultTracker) {
        this.defaultTracker = defaultTracker;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
        this.deeplinkResponseListener = listener;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        this.appSecret = new long[]{secretId, info1, info2, info3, info4};
    }
}
