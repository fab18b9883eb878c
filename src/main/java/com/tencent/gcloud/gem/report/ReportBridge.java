/*
 * Translates reportEvent's string fields into calls on the jni package's JniWrapper. A static
 * table sends six keys as long values and ten keys as string values, each under a numeric id. Any
 * other key is sent as a string under its own name. The class also normalizes the environment
 * before creating an event token, and forwards report and recycle calls unchanged.
 */
package com.tencent.gcloud.gem.report;

import android.text.TextUtils;

import com.tencent.gcloud.gem.jni.JniWrapper;
import com.tencent.gsdk.utils.a_2;

import java.util.HashMap;
import java.util.Map;

final class ReportBridge {
    /**
     * Matches JniWrapper.INVALID_EVENT, the 0 that createReportEvent returns when its Jni call
     * throws.
     */
    public static final long INVALID_EVENT_TOKEN = 0L;
    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final Map<String,Integer> LONG_VALUE_KEY_ID_MAP = new HashMap<>(6);
    private static final Map<String,Integer> STR_VALUE_KEY_ID_MAP = new HashMap<>(10);
    
    static {
        LONG_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCLoudCoreEventKey.RESULT_CODE,GCLoudCoreEventKeyID.RESULT_CODE);
        LONG_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCLoudCoreEventKey.ERROR_CODE,GCLoudCoreEventKeyID.ERROR_CODE);
        LONG_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCLoudCoreEventKey.SECOND_ERROR_CODE,GCLoudCoreEventKeyID.SECOND_ERROR_CODE);
        LONG_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCLoudCoreEventKey.METHOD_TYPE,GCLoudCoreEventKeyID.METHOD_TYPE);
        LONG_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCLoudCoreEventKey.SESSION_ID,GCLoudCoreEventKeyID.SESSION_ID);
        LONG_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCLoudCoreEventKey.DURATION,GCLoudCoreEventKeyID.DURATION);

        STR_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCLoudCoreEventKey.GCLOUD_VERSION, GCLoudCoreEventKeyID.GCLOUD_VERSION);
        STR_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCLoudCoreEventKey.GCLOUD_CORE_VERSION,GCLoudCoreEventKeyID.GCLOUD_CORE_VERSION);
        STR_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCLoudCoreEventKey.ACCOUNT_ID, GCLoudCoreEventKeyID.ACCOUNT_ID);
        STR_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCLoudCoreEventKey.COMPONENT_NAME, GCLoudCoreEventKeyID.COMPONENT_NAME);
        STR_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCLoudCoreEventKey.COMPONENT_VERSION, GCLoudCoreEventKeyID.COMPONENT_VERSION);
        STR_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCLoudCoreEventKey.METHOD_NAME, GCLoudCoreEventKeyID.METHOD_NAME);
        STR_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCLoudCoreEventKey.METHOD_PARAMS,GCLoudCoreEventKeyID.METHOD_PARAMS);
        STR_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCLoudCoreEventKey.RESULT_DATA,GCLoudCoreEventKeyID.RESULT_DATA);
        STR_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCLoudCoreEventKey.ERROR_MSG,GCLoudCoreEventKeyID.ERROR_MSG);
        STR_VALUE_KEY_ID_MAP.put(GCloudCoreReporter.GCLoudCoreEventKey.SECOND_ERROR_MSG,GCLoudCoreEventKeyID.SECOND_ERROR_MSG);
    }

    public static boolean add (long eventToken, String key, String value) {
        a_2.a("ReportBridge.add("+key+", "+value+")");
        boolean success = false;
        do {
            // A zero token or an empty key returns false without calling JniWrapper.
            if (INVALID_EVENT_TOKEN == eventToken || TextUtils.isEmpty(key)) {
                break;
            }

            if (null == value) {
                // null 值按空字符串处理
                value = "";
            }

            // The long map is checked first, so a key listed in both maps would be sent as a long.
            // Values here must parse as a decimal long, so "1" becomes 1L. Otherwise add returns
            // false.
            if (LONG_VALUE_KEY_ID_MAP.containsKey(key)) {
                // A null value has already become "", so a null or empty value under a long key
                // fails Long.parseLong and add returns false, which makes reportEvent drop the
                // whole event.
                try {
                    success = JniWrapper.addIL(eventToken, LONG_VALUE_KEY_ID_MAP.get(key), Long.parseLong(value));
                } catch (NumberFormatException e) {
                    a_2.a("ReportBridge.add() invalid long value for " + key);
                }
            }else if (STR_VALUE_KEY_ID_MAP.containsKey(key)) {
                success = JniWrapper.addIS(eventToken, STR_VALUE_KEY_ID_MAP.get(key), value);
            }else {
                // Unknown keys are sent with their own name as the key, so callers can add fields
                // beyond the sixteen listed.
                success = JniWrapper.addSS(eventToken, key, value);
            }
        }while (false);
        return success;
    }

    /**
     * Keeps 1 (TEST), 2 (RELEASE) and 3, and turns every other value into TEST; for example, 0 or
     * 7 becomes 1.
     */
    private static int getEnvironment(int environment) {
        switch (environment) {
            case GCloudCoreReporter.Environment.TEST:
            case GCloudCoreReporter.Environment.RELEASE:
            case 3:
                break;
            default:
                environment = GCloudCoreReporter.Environment.TEST;
                break;
        }
        return environment;
    }

    public static long getEventToken(int environment, String eventName) {
        a_2.a("ReportBridge.getEventToken("+eventName+")");
        // A failure in event creation comes back as 0, which reportEvent treats as
        // INVALID_EVENT_TOKEN, stopping before any field is added.
        return JniWrapper.createReportEvent(getEnvironment(environment),eventName);
    }

    public static boolean recycleEventToken(long eventToken) {
        a_2.a("ReportBridge.recycleEventToken()");
        return JniWrapper.destroyReportEvent(eventToken);
    }

    public static boolean report(long eventToken) {
        a_2.a("ReportBridge.report()");
        return JniWrapper.report(eventToken);
    }

    /**
     * Ids starting with 100 belong to the keys in the long table, and ids starting with 110 belong
     * to the keys in the string table.
     */
    public interface GCLoudCoreEventKeyID {
        int GCLOUD_VERSION = 110000;
        int GCLOUD_CORE_VERSION = 110001;
        int ACCOUNT_ID = 110002;
        int RESULT_CODE = 100100;
        int ERROR_CODE = 100101;
        int SECOND_ERROR_CODE = 100102;
        int ERROR_MSG = 110105;
        int SECOND_ERROR_MSG = 110106;
        int COMPONENT_NAME = 110100;
        int COMPONENT_VERSION = 110101;
        int METHOD_NAME = 110102;
        int METHOD_TYPE = 100103;
        int METHOD_PARAMS = 110103;
        int RESULT_DATA = 110104;
        int SESSION_ID = 100104;
        int DURATION = 100105;
    }
}
