/*
 * Contract of a channel's sign-in plug-in: login starts signing in with the given parameters, and
 * logout signs the channel out.
 */
package com.tencent.gcloud.msdk.core.login;

import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;

/** A channel's sign-in plug-in, com.tencent.gcloud.msdk.login.&lt;Channel&gt;Login(String seqID). */
public interface LoginInterface {
    void login(MSDKLoginParams params);

    void logout(MSDKBaseParams params);
}
