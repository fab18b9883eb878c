package com.tencent.gcloud.msdk.common;

import com.facebook.FacebookSdk;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

/** Starts the Facebook SDK once, with the app id and client token of the settings. */
public class FacebookUtil {
    public static synchronized void initialize(String seqID) {
        if (FacebookSdk.isInitialized()) {
            return;
        }
        FacebookSdk.setApplicationId(IT.getConfig("FACEBOOK_APP_ID", ""));
        FacebookSdk.setClientToken(IT.getConfig("FACEBOOK_CLIENT_TOKEN", ""));
        FacebookSdk.sdkInitialize(MSDKPlatform.getActivity().getApplicationContext());
        MSDKLog.d("[ " + seqID + " ] Facebook SDK " + FacebookSdk.getSdkVersion() + " initialized");
    }
}
