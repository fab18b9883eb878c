/*
 * Starts AppsFlyer tracking from MSDK config and forwards events and push tokens, keeping
 * AppsFlyer's customer user ID equal to the openID of the current MSDK login. init() sets debug
 * logging, the customer ID, an optional IMEI and Android ID, and a Firebase sender ID for
 * uninstall tracking, then starts tracking on the UI thread. mOpenId holds the ID last given to
 * AppsFlyer, and reportEvent() compares it with the current login before each event.
 */
package com.tencent.gcloud.msdk.report;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.Report.ReportInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerReport implements ReportInterface {

    private static final String MSDK_APPSFLYER_CHANNEL = "AppsFlyer";

    private static final String MSDK_APPSFLYER_DEBUG = "AppsFlyer";

    private static final String MSDK_APPSFLYER_KEY = "APPSFLYER_APP_KEY_ANDROID";

    private static final String MSDK_FIREBASE_SENDER_ID = "FIREBASE_SENDER_ID";

    private static final String MSDK_APPSFLYER_APP_ANDROID_ID_ENABLE = "APPSFLYER_APP_ANDROID_ID_ENABLE";

    private static final String MSDK_APPSFLYER_APP_IMEI_ENABLE = "APPSFLYER_APP_IMEI_ENABLE";

    /**
     * Customer user ID last passed to AppsFlyer; empty until init() runs.
     */
    private String mOpenId = "";

    /**
     * Returns the current login's openID, or "" when there is no login result or its openID is
     * empty, so callers can compare it with equals without null checks.
     */
    private String getOpenId() {
        String openID = null;
        MSDKLoginRet loginRet = MSDKLogin.getLoginRet();
        if(loginRet != null) {
            if(IT.isNonEmpty(loginRet.openID)) {
                openID = loginRet.openID;
            }
        }
        return openID == null ? "" : openID;
    }

    @Override
    public void init() {
        MSDKLog.d("AppsFlyerStat init...");
        boolean bDebug = IT.getDebugConfig(MSDK_APPSFLYER_DEBUG,false);
        AppsFlyerLib.getInstance().setDebugLog(bDebug);

        final String appsFlyerKey = IT.getConfig(MSDK_APPSFLYER_KEY,"");

        //customer user id
        mOpenId = getOpenId();

        AppsFlyerLib.getInstance().setCustomerUserId(mOpenId);

        // Null when no activity is set, which skips both the IMEI and the Android ID steps.
        Context context = MSDKPlatform.getActivity() != null ? MSDKPlatform.getActivity().getApplicationContext() : null;
        // IMEI is off unless configured, while Android ID (below) defaults to on.
        boolean isEnableIMEI = IT.getConfig(MSDK_APPSFLYER_APP_IMEI_ENABLE,false);
        if(isEnableIMEI && context != null) {
            String imei = IT.getIMEI(context);
            if(IT.isNonEmpty(imei)) {
                AppsFlyerLib.getInstance().setImeiData(imei);
                MSDKLog.d("AppsFlyerStat imei is : " + imei);
            }
        }

        boolean isEnableAndroidID = IT.getConfig(MSDK_APPSFLYER_APP_ANDROID_ID_ENABLE,true);
        if(isEnableAndroidID && context != null) {
            String androidID = IT.getAndroidId(context);
            if(IT.isNonEmpty(androidID)) {
                AppsFlyerLib.getInstance().setAndroidIdData(androidID);
                MSDKLog.d("AppsFlyerStat androidId is : " + androidID);
            }
        }

        //接入firebase进行卸载跟踪
        final String FIREBASE_SENDER_ID = IT.getConfig(MSDK_FIREBASE_SENDER_ID,"");
        // The configured sender ID is given to updateServerUninstallToken; an empty value skips
        // the call.
        if (IT.isNonEmpty(FIREBASE_SENDER_ID)) {
            MSDKLog.d("firebase sender id is " + FIREBASE_SENDER_ID);
            AppsFlyerLib.getInstance().updateServerUninstallToken(MSDKPlatform.getActivity(), FIREBASE_SENDER_ID);
        }else {
            MSDKLog.d("firebase sender id is empty");
        }

        MSDKLog.d("AppsFlyer key is : "+appsFlyerKey);
        // Without an activity, tracking never starts, but init() still goes on to report the
        // plugin version.
        if(MSDKPlatform.getActivity() != null) {
            try {
                // startTracking runs later on the UI thread and reads the activity again at that
                // point.
                MSDKPlatform.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppsFlyerLib.getInstance().startTracking(MSDKPlatform.getActivity().getApplication(),appsFlyerKey);
                    }
                });
            } catch (Exception e) {
                MSDKLog.e("appsflyer start tracking error, message : " + e.getMessage());
            }
        } else {
            MSDKLog.e("must execute MSDKPlatform.initialize() first !!!");
        }

        String version = AppsFlyerLib.getInstance().getSdkVersion();
        MSDKLog.d("appsflyer version is : "+version);
        IT.reportPlugin("5.11.000.2960",MSDK_APPSFLYER_CHANNEL,version,null,null);
    }

    @Override
    public void reportEvent(String seqID, String eventName, HashMap<String, String> params, boolean isRealTimeReport, String extraJson) {

        MSDKLog.d("["+seqID+"] reportEvent eventName : " + eventName + ", isRealTime : " + isRealTimeReport + ", params : " + (params == null ? "NULL" : params.toString()) + " extraJson : " + extraJson);

        // 每次上报事件前，检测mOpenId，如果与最后一次登录的openid不一致，则表示需要会角色或者切换了登录方式
        // 这里进行appsflyer 的customer user id 设置，设置为当前最新的openid，其他字段保持为首次初始化的值
        String lastOpenId = getOpenId();
        // e.g. init() with no login stores "", and the first event after logging in as A sets A as
        // the customer ID; later events skip this until the login changes.
        if(!mOpenId.equals(lastOpenId)) {
            MSDKLog.d("["+seqID+"] openid is different from origin, set new customerUserID, origin openid : " + mOpenId + ", new openid : " + lastOpenId);
            AppsFlyerLib.getInstance().setCustomerUserId(lastOpenId);
            mOpenId = lastOpenId;
        }

        // Copied into a String-to-Object map for trackEvent; null params give an empty map.
        HashMap<String,Object> pairs = new HashMap<String,Object>();
        if(params != null) {
            for(Map.Entry<String, String> entry : params.entrySet()) {
                pairs.put(entry.getKey(), entry.getValue());
            }
        }
        // Without an activity the event is dropped, with only an error log.
        if(MSDKPlatform.getActivity() != null) {
            AppsFlyerLib.getInstance().trackEvent(MSDKPlatform.getActivity().getApplicationContext(), eventName,pairs);
        } else {
            MSDKLog.e("["+seqID+"] must execute MSDKPlatform.initialize() first !!!");
        }
    }

    @Override
    public void setPushToken(String seqID, String token) {
        MSDKLog.d("[ "+seqID+" ] AppsFlyer push token : " + token);
        // The push token goes to AppsFlyer as the uninstall token.
        AppsFlyerLib.getInstance().updateServerUninstallToken(MSDKPlatform.getActivity(), token);
    }

}
