package com.tencent.gcloud.apm;

import com.tencent.gcloud.apm.cc.APMCCStrategy;

/**
 * The performance SDK's native bridge (libapm, loaded by TApmAgent); only the call of the files in
 * the build is declared.
 */
public final class TApmNative {
    private TApmNative() {}

    /** Fills the strategy's switches and intervals from the native cloud config. */
    public static native void initNativeCCStrategy(APMCCStrategy strategy);
}
