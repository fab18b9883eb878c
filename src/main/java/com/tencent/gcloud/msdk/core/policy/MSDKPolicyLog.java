package com.tencent.gcloud.msdk.core.policy;

import android.content.Context;
import android.util.Log;

/** The policy screen's log: debug and info only with the activity's MSDK_POLICY_DEBUG meta-data, errors always. */
public class MSDKPolicyLog {
    public static void d(Context context, String tag, String msg) {
        if (MSDKPolicyHelper.isDebug(context)) Log.d(tag, String.valueOf(msg));
    }

    public static void i(Context context, String tag, String msg) {
        if (MSDKPolicyHelper.isDebug(context)) Log.i(tag, String.valueOf(msg));
    }

    public static void e(Context context, String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
