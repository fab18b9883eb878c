package com.tencent.gcloud.msdk.core.login;

import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;

/** A sign-in plug-in that renews the channel's credentials itself on auto-login. */
public interface AutoLoginInterface {
    void autoLogin(MSDKLoginParams params);
}
