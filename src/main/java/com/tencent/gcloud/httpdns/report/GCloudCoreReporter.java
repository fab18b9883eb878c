package com.tencent.gcloud.httpdns.report;

import android.text.TextUtils;

import com.tencent.msdk.dns.base.log.DnsLog;

import java.util.Iterator;
import java.util.Map;

/**
 * 自带封装的上报接口
 */
public final class GCloudCoreReporter {
    /**
     * Component names
     */
    public interface ComponentName {

        String GEM = "GEM";
        String HTTP_DNS = "HTTPDNS"; 
    }

    /**
     * Result codes
     */
    public interface ResultCode {

        /**
         * Digit strings, because ReportBridge parses resultCode and methodType with
         * Long.parseLong.
         */
        String SUCCESS = "1";
        String FAILURE = "0";
    }

    /**
     * Method types
     */
    public interface MethodType {

        String CORE = "1";
        String NORMAL = "2";
    }

    /**
     * Environment types
     */
    public interface Environment {

        int TEST = 1;
        int RELEASE = 2;
    }

    /**
     * All report keys
     */
    public interface GCLoudCoreEventKey {

        /**
         * These strings must equal the keys in ReportBridge's maps. Numeric fields such as
         * resultCode are sent as longs there.
         */
        String GCLOUD_VERSION = "gCloudVersion";
        String GCLOUD_CORE_VERSION = "gCloudCoreVersion";
        String ACCOUNT_ID = "accountID";

        String COMPONENT_NAME = "componentName";
        String COMPONENT_VERSION = "componentVersion";
        String METHOD_NAME = "methodName";
        String METHOD_PARAMS = "methodParams";
        String RESULT_DATA = "resultData";

        String ERROR_CODE = "errorCode";
        String ERROR_MSG = "errorMsg";
        String SECOND_ERROR_CODE = "secondErrorCode";
        String SECOND_ERROR_MSG = "secondErrorMsg";

        String RESULT_CODE = "resultCode";
        String METHOD_TYPE = "methodType";
        String SESSION_ID = "sessionID";
        String DURATION = "duration";
    }

    /**
     * 事件上报接口
     *
     * @param environment 当前的环境类型
     * @param eventName   事件名称
     * @param params      上报数据
     */
    public static boolean reportEvent(int environment, String eventName, Map<String, String> params) {
        DnsLog.d("GCloudCoreReporter.reportEvent(" + eventName + ")");
        // An empty event name or a null params map fails here, before any native event exists, so
        // there is nothing to release.
        if (TextUtils.isEmpty(eventName) || params == null) {
            return false;
        }
        // A token of 0 means the native event could not be created.
        long token = ReportBridge.getEventToken(environment, eventName);
        DnsLog.d("token: " + token);
        if (ReportBridge.INVALID_EVENT_TOKEN == token) {
            return false;
        }
        // Entries are added in map iteration order. The first add that fails recycles the token
        // and ends the call with false, and report is not reached.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!ReportBridge.add(token, entry.getKey(), entry.getValue())) {
                ReportBridge.recycleEventToken(token);
                return false;
            }
        }
        // The token is recycled whether or not report succeeds. The result
        // is true only if both succeed.
        boolean reported = ReportBridge.report(token);
        return ReportBridge.recycleEventToken(token) && reported;
    }
}
