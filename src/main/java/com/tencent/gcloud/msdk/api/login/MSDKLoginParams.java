package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKBaseParams;

/** A sign-in request for one channel's plug-in. */
public class MSDKLoginParams extends MSDKBaseParams {
    public String channel = "";
    public String subChannel = "";
    /** Comma separated, e.g. "public_profile,email". */
    public String permissions = "";
}
