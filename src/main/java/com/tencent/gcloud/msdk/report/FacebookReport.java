/*
 * Sends report events to Facebook App Events, with init() starting the Facebook SDK through
 * FacebookUtil. reportEvent() creates a new logger from the current activity for each event and
 * logs either the bare name or the name with a Bundle of its params, and push tokens are only
 * logged.
 */
package com.tencent.gcloud.msdk.report;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.common.FacebookUtil;
import com.tencent.gcloud.msdk.core.Report.ReportInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FacebookReport implements ReportInterface {
    @Override
    public void init() {
        MSDKLog.d("Facebook Report init");
        // Passes an empty string to FacebookUtil.initialize.
        FacebookUtil.initialize("");
    }

    @Override
    public void reportEvent(String seqID, String eventName, HashMap<String, String> params, boolean isRealTimeReport, String extraJson) {

        MSDKLog.d("[ " + seqID + " ] reportEvent eventName : " + eventName + ", isRealTime : " + isRealTimeReport + ", params : " + (params == null ? "NULL" : params.toString()) + " extraJson : " + extraJson);
        if(IT.isEmpty(eventName)) {
            MSDKLog.e("[ " + seqID + "] must specify the eventName");
            return;
        }
        // Without an activity no logger can be created, so the event is dropped.
        if(MSDKPlatform.getActivity() == null) {
            MSDKLog.e("[ " + seqID + "] must execute MSDKPlatform.initialize() first !!!");
            return;
        }
        AppEventsLogger logger = AppEventsLogger.newLogger(MSDKPlatform.getActivity());
        // Null and empty maps both log the bare event name.
        if(params == null || params.size() == 0) {
            MSDKLog.d("[" + seqID + "] Facebook report with eventName :  " + eventName + " and has no parameter");
            logger.logEvent(eventName);
        } else {
            MSDKLog.d("[" + seqID + "] Facebook report with eventName : " + eventName + " and has parameters");
            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
            Map.Entry<String, String> entry;
            Bundle bundle = new Bundle();
            while(it.hasNext()) {
                entry = it.next();
                // Each entry becomes a string extra under its own key, e.g. {"level":"5"} gives a
                // Bundle string "5" under "level".
                bundle.putString(entry.getKey(),entry.getValue());
            }
            logger.logEvent(eventName,bundle);
        }
    }

    @Override
    public void setPushToken(String seqID, String token) {
        MSDKLog.d("[ " + seqID + " ] Facebook push token, not need");
    }


}
