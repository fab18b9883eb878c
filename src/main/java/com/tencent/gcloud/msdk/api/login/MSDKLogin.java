package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKPlatform;

/** The sign-in state that plug-ins read. */
public class MSDKLogin {
    /** The last successful sign-in, or an empty result (no openID) when there is none. */
    public static MSDKLoginRet getLoginRet() {
        return MSDKPlatform.Login.getLoginRet();
    }
}
