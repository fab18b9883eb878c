/*
 * Builds one report event from a map of string fields and sends it through ReportBridge. The key
 * constants name the known fields; ReportBridge turns known keys into numeric ids and sends any
 * other key by its name. reportEvent gets a token, adds every entry, then reports and recycles the
 * token, and returns true only if each step succeeded.
 */
package com.tencent.gcloud.gem.report;

import android.text.TextUtils;

import com.tencent.gsdk.utils.a_2;

import java.util.Iterator;
import java.util.Map;

public final class GCloudCoreReporter {
    public interface Environment {
        int TEST = 1;
        int RELEASE = 2;
    }

    public interface ResultCode {
        /**
         * Result codes and method-type codes are decimal strings because ReportBridge parses the
         * values for resultCode and methodType into longs.
         */
        String FAILURE = "0";
        String SUCCESS = "1";
    }

    public interface MethodType {
        String CORE = "1";
        String NORMAL = "2";
    }

    public interface GCLoudCoreEventKey {
        String GCLOUD_VERSION = "gCloudVersion";
        String GCLOUD_CORE_VERSION = "gCloudCoreVersion";
        String ACCOUNT_ID = "accountID";
        String RESULT_CODE = "resultCode";
        String ERROR_CODE = "errorCode";
        String SECOND_ERROR_CODE = "secondErrorCode";
        String ERROR_MSG = "errorMsg";
        String SECOND_ERROR_MSG = "secondErrorMsg";
        String COMPONENT_NAME = "componentName";
        String COMPONENT_VERSION = "componentVersion";
        String METHOD_NAME = "methodName";
        String METHOD_TYPE = "methodType";
        String METHOD_PARAMS = "methodParams";
        String RESULT_DATA = "resultData";
        String SESSION_ID = "sessionID";
        String DURATION = "duration";
    }

    public interface ComponentName {
        String HTTP_DNS = "HTTPDNS";
        String GEM = "GEM";
    }

    public static boolean reportEvent(int environment, String eventName, Map<String, String> params) {
        a_2.a("GCloudCoreReporter.reportEvent("+eventName+")");
        boolean success = false;

        // An empty event name or a null map returns false without creating a token, while an empty
        // map creates, reports and recycles an event with no fields.
        if (!TextUtils.isEmpty(eventName) && null != params) {
            long eventToken = ReportBridge.getEventToken(environment,eventName);

            a_2.a("token: "+ eventToken);

            do {
                if (ReportBridge.INVALID_EVENT_TOKEN == eventToken) {
                    break;
                }

                Iterator<Map.Entry<String,String>> iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String,String> entry = iterator.next();

                    // The first entry that fails to add stops the loop: the token is recycled and
                    // false is returned, so nothing is reported for a partly built event.
                    if (!ReportBridge.add(eventToken,entry.getKey(),entry.getValue())) {
                        ReportBridge.recycleEventToken(eventToken);
                        return success;
                    }
                }

                // & does not short-circuit, so the token is recycled even when report fails. True
                // only when both the report call and the recycle call succeed.
                success = ReportBridge.report(eventToken) & ReportBridge.recycleEventToken(eventToken);
            }while (false);
        }

        return success;
    }

}
