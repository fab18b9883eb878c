package com.tencent.gcloud.msdk.twitter;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.twitter.sdk.android.core.TwitterCore;

/** Starts Twitter's SDK with the consumer key and secret of the settings. */
public class MSDKTwitterTools {
    /** False when the key or secret is missing. */
    public static boolean init(String seqID) {
        boolean ok = TwitterCore.initialize(MSDKPlatform.getActivity().getApplicationContext(),
                IT.getConfig("TWITTER_CONSUMER_KEY", ""), IT.getConfig("TWITTER_CONSUMER_SECRET", ""));
        MSDKLog.d("[ " + seqID + " ] Twitter SDK initialized : " + ok);
        return ok;
    }
}
