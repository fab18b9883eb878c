/*
 * Attribution plug-in contract: init prepares the channel, reportEvent forwards a named event with
 * its parameters, and setPushToken passes a push token.
 */
package com.tencent.gcloud.msdk.core.Report;

import java.util.HashMap;

/** An attribution plug-in, com.tencent.gcloud.msdk.report.&lt;Channel&gt;Report(). */
public interface ReportInterface {
    void init();

    void reportEvent(String seqID, String eventName, HashMap<String, String> params, boolean isRealTimeReport, String extraJson);

    void setPushToken(String seqID, String token);
}
