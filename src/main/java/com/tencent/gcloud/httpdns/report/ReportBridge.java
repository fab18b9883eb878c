/*
 * Translates the string key and value pairs of a report into native calls. Keys listed in one of
 * two static maps are sent as fixed integer IDs, with their values parsed as long or kept as text;
 * any other key is sent by its own name. The token from getEventToken must be passed to add and
 * report and then handed back to recycleEventToken, the order GCloudCoreReporter.reportEvent
 * follows.
 */
package com.tencent.gcloud.httpdns.report;

import android.text.TextUtils;

import com.tencent.msdk.dns.base.log.DnsLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报模块桥接代码
 */
final class ReportBridge {
    
    /**
     * Keys whose values go native as long; the string keys match
     * GCloudCoreReporter.GCLoudCoreEventKey and the IDs repeat GCLoudCoreEventKeyID as literals,
     * so all three must change together.
     */
    private static final Map<String, Integer> LONG_VALUE_KEY_ID_MAP = new HashMap<>(6);
    /**
     * Keys whose values go native as text, with the same three-way correspondence as the long map.
     */
    private static final Map<String, Integer> STR_VALUE_KEY_ID_MAP = new HashMap<>(10);
    public static final long INVALID_EVENT_TOKEN = 0;//为0表示创建失败，否则为有效的事件句柄

    public interface GCLoudCoreEventKeyID {

        int GCLOUD_VERSION = 110000;
        int GCLOUD_CORE_VERSION = 110001;
        int ACCOUNT_ID = 110002;
        int COMPONENT_NAME = 110100;
        int COMPONENT_VERSION = 110101;
        int METHOD_NAME = 110102;
        int METHOD_PARAMS = 110103;
        int RESULT_DATA = 110104;
        int ERROR_CODE = 100101;
        int ERROR_MSG = 110105;
        int SECOND_ERROR_CODE = 100102;
        int SECOND_ERROR_MSG = 110106;
        int RESULT_CODE = 100100;
        int METHOD_TYPE = 100103;
        int SESSION_ID = 100104;
        int DURATION = 100105;
    }

    static {
        LONG_VALUE_KEY_ID_MAP.put("resultCode", 100100);
        LONG_VALUE_KEY_ID_MAP.put("errorCode", 100101);
        LONG_VALUE_KEY_ID_MAP.put("secondErrorCode", 100102);
        LONG_VALUE_KEY_ID_MAP.put("methodType", 100103);
        LONG_VALUE_KEY_ID_MAP.put("sessionID", 100104);
        LONG_VALUE_KEY_ID_MAP.put("duration", 100105);

        STR_VALUE_KEY_ID_MAP.put("gCloudVersion", 110000);
        STR_VALUE_KEY_ID_MAP.put("gCloudCoreVersion", 110001);
        STR_VALUE_KEY_ID_MAP.put("accountID", 110002);
        STR_VALUE_KEY_ID_MAP.put("componentName", 110100);
        STR_VALUE_KEY_ID_MAP.put("componentVersion", 110101);
        STR_VALUE_KEY_ID_MAP.put("methodName", 110102);
        STR_VALUE_KEY_ID_MAP.put("methodParams", 110103);
        STR_VALUE_KEY_ID_MAP.put("resultData", 110104);
        STR_VALUE_KEY_ID_MAP.put("errorMsg", 110105);
        STR_VALUE_KEY_ID_MAP.put("secondErrorMsg", 110106);
    }

    /**
     * Keeps 1, 2 and 3 unchanged and maps any other value to TEST; for example 0 or 7 becomes 1.
     */
    private static int getEnvironment(int env) {
        switch (env) {
            case GCloudCoreReporter.Environment.TEST:
            case GCloudCoreReporter.Environment.RELEASE:
            case 3:
                break;
            default:
                env = GCloudCoreReporter.Environment.TEST;
                break;
        }
        return env;
    }

    public static boolean add(long token, String key, String value) {
        DnsLog.d("ReportBridge.add(" + key + ", " + value + ")");
        // A zero token or an empty key fails before any native call is made.
        if (INVALID_EVENT_TOKEN == token || TextUtils.isEmpty(key)) {
            return false;
        }
        // A null value is sent as an empty string; for a long-typed key that empty string then
        // fails to parse, so add returns false.
        if (value == null) {
            value = "";
        }
        if (LONG_VALUE_KEY_ID_MAP.containsKey(key)) {
            // The value must be a decimal long, e.g. "1" gives 1L. Otherwise add returns false.
            long longValue;
            try {
                longValue = Long.parseLong(value);
            } catch (NumberFormatException e) {
                DnsLog.d("ReportBridge.add() invalid long value for " + key);
                return false;
            }
            return JniWrapper.addIL(token, LONG_VALUE_KEY_ID_MAP.get(key), longValue);
        } else if (STR_VALUE_KEY_ID_MAP.containsKey(key)) {
            return JniWrapper.addIS(token, STR_VALUE_KEY_ID_MAP.get(key), value);
        } else {
            // Unmapped keys, such as a custom "retry" entry, are passed through with the key text
            // itself.
            return JniWrapper.addSS(token, key, value);
        }
    }

    public static long getEventToken(int env, String eventName) {
        DnsLog.d("ReportBridge.getEventToken(" + eventName + ")");
        // The environment is normalised first, so an out-of-range value reports as TEST rather
        // than being rejected.
        return JniWrapper.createReportEvent(getEnvironment(env), eventName);
    }

    public static boolean recycleEventToken(long token) {
        DnsLog.d("ReportBridge.recycleEventToken()");
        return JniWrapper.destroyReportEvent(token);
    }

    public static boolean report(long token) {
        DnsLog.d("ReportBridge.report()");
        return JniWrapper.report(token);
    }
}
