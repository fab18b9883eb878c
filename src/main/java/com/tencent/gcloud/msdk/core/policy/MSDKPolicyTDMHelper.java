/*
 * Wraps a reporting class that is reached only through reflection, so this code builds and runs
 * whether or not that class is present. Each public method looks up the singleton through
 * getTDMInstance and calls one method on it by name with exact parameter types. When the class,
 * method or instance is missing, the method logs and returns instead of throwing. Nothing is
 * cached: the instance is looked up again on every call, and no call order is enforced here.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * <h1>MSDK Policy TDMHelper 类</h1>
 * 用于包裹 TDataMaster 上报接口
 */
public class MSDKPolicyTDMHelper {
    /**
     * Resolved with Class.forName on each lookup; if the class cannot be loaded, getTDMInstance
     * returns null and every caller logs "tdm is null".
     */
    private static final String TDM_CLASS_NAME = "com.tencent.tdm.TDataMaster";

    /**
     * <h1>TDM 实例获取</h1>
     * 用于获取 TDM 实例
     * @return TDM 实例
     */
    private static Object getTDMInstance() {
        Object dm = null;
        try {
            // getInstance is called as a static method, with a null receiver. Any reflection
            // failure is printed and caught, leaving dm null, so callers see a missing instance
            // rather than an exception.
            dm = Class.forName(TDM_CLASS_NAME)
                    .getMethod("getInstance")
                    .invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dm;
    }

    /**
     * <h1>初始化 TDM</h1>
     * 调用 com.tencent.tdm.TDataMaster 初始化接口
     * @param context 上下文
     */
    public static void initTDM(Context context) {
        MSDKPolicyLog.i(context, "MSDKPolicyActivity", "initTDM start");
        try {
            Object tdm = getTDMInstance();
            if (tdm != null) {
                // The lookup needs the exact signature initialize(Context); a method declared with
                // another parameter type raises NoSuchMethodException, which is caught below.
                tdm.getClass()
                        .getMethod("initialize", Context.class)
                        .invoke(tdm, context);
            } else {
                MSDKPolicyLog.d(context, "MSDKPolicyActivity", " tdm is null");
            }
        } catch (Exception e) {
            // Reflection failures end here at debug level; the logged text is the exception
            // message and may be null.
            MSDKPolicyLog.d(context, "MSDKPolicyActivity", e.getMessage());
        }
    }

    /**
     * <h1>打开或关闭 TDM 数据上报</h1>
     * @param context 上下文
     * @param enable 是否打开/关闭上报
     */
    public static void enableReport(Context context, boolean enable) {
        MSDKPolicyLog.i(context, "MSDKPolicyActivity", "enableReport start with " + enable);
        try {
            Object tdm = getTDMInstance();
            if (tdm != null) {
                // The primitive boolean.class must match the target's declared type; invoke
                // autoboxes enable and unboxes it for the call.
                tdm.getClass()
                        .getMethod("enableReport", boolean.class)
                        .invoke(tdm, enable);
            } else {
                MSDKPolicyLog.d(context, "MSDKPolicyActivity", " tdm is null");
            }
        } catch (Exception e) {
            MSDKPolicyLog.d(context, "MSDKPolicyActivity", e.getMessage());
        }
    }

    /**
     * <h1>打开或关闭 TDM 设备信息获取</h1>
     * @param context 上下文
     * @param enable 是否打开/关闭设备信息获取
     */
    public static void enableDeviceInfo(Context context, boolean enable) {
        MSDKPolicyLog.i(context, "MSDKPolicyActivity", "enableDeviceInfo start with " + enable);
        try {
            Object tdm = getTDMInstance();
            if (tdm != null) {
                // Same pattern as enableReport, aimed at the enableDeviceInfo method with a
                // primitive boolean parameter.
                tdm.getClass()
                        .getMethod("enableDeviceInfo", boolean.class)
                        .invoke(tdm, enable);
            } else {
                MSDKPolicyLog.d(context, "MSDKPolicyActivity", " tdm is null");
            }
        } catch (Exception e) {
            MSDKPolicyLog.d(context, "MSDKPolicyActivity", e.getMessage());
        }
    }

    /**
     * <h1>MSDK 上报事件</h1>
     * @param context 上下文
     * @param msgId src ID
     * @param reportID 事件名
     * @param params key-value 字段
     */
    public static void reportEvent(Context context, int msgId, String reportID, Map<String, String> params) {
        MSDKPolicyLog.i(context, "MSDKPolicyActivity", "reportEvent start with srcID: "
                + msgId + " eventName: "
                + reportID + " evenInfo: "
                + params);
        try {
            Object tdm = getTDMInstance();
            if(tdm != null) {
                // The signature must be exactly (int, String, Map); msgId is autoboxed by invoke,
                // and params is passed through unchanged, null included.
                tdm.getClass()
                        .getMethod("reportEvent", int.class, String.class, Map.class)
                        .invoke(tdm, msgId, reportID, params);
            } else {
                MSDKPolicyLog.d(context, "MSDKPolicyActivity", " tdm is null");
            }
        } catch (Exception e) {
            // Unlike the other wrappers, a failed report is logged at error level.
            MSDKPolicyLog.e(context, "MSDKPolicyActivity", e.getMessage());
        }
    }

    /**
     * Builds a new mutable single-entry map for reportEvent; for example, ("scene", "1") gives
     * {scene=1}. HashMap also accepts a null key or value.
     */
    public static Map<String, String> getEventInfoMap(String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        return params;
    }
}
