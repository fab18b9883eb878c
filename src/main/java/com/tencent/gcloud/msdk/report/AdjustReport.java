/*
 * Starts the Adjust attribution SDK from MSDK config and forwards events and push tokens to it.
 * init() builds an AdjustConfig whose environment and log level follow the debug flag, adds an
 * optional default tracker and a deep-link listener, and then applies either an app secret
 * (signing off) or a reflective enableSigning call (signing on). It then passes the config to
 * Adjust.onCreate and sets isInitialized. reportEvent() and setPushToken() call Adjust directly
 * without checking isInitialized.
 */
package com.tencent.gcloud.msdk.report;

import android.content.Context;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.Report.ReportInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class AdjustReport implements ReportInterface{

    /**
     * Public static flag set at the end of init(); nothing in this class reads it.
     */
    public static boolean isInitialized = false;

    private static final String MSDK_ADJUST_REPORT_TYPE = "AdjustReport";

    private static final String ADJUST_CLASS = "com.adjust.sdk.Adjust";

    /**
     * Name of a no-argument method looked up on the Adjust class by reflection when signing is
     * enabled.
     */
    private static final String ADJUST_ENABLE_SIGNING_METHOD = "enableSigning";

    // kv 里adjust的配置
    private static final String MSDK_ADJUST_CHANNEL  = "Adjust";

    /**
     * Same text as the channel name, but read through getDebugConfig to choose the sandbox
     * environment and verbose logging.
     */
    private static final String MSDK_ADJUST_DEBUG  = "Adjust";

    // adjust app secret
    private static final String MSDK_ADJUST_APPSECRET  = "ADJUST_APPSECRET_ANDROID";

    /**
     * The four INFO keys hold the extra numeric parts that setAppSecret receives along with the
     * secret ID.
     */
    private static final String MSDK_ADJUST_INFO1      = "ADJUST_INFO1_ANDROID";

    private static final String MSDK_ADJUST_INFO2      = "ADJUST_INFO2_ANDROID";

    private static final String MSDK_ADJUST_INFO3      = "ADJUST_INFO3_ANDROID";

    private static final String MSDK_ADJUST_INFO4      = "ADJUST_INFO4_ANDROID";

    /**
     * Read on every received deep link; its value is the listener's return, i.e. whether the deep
     * link is opened.
     */
    private static final String MSDK_ADJUST_LAUNCH_DEEP_LINKING = "ADJUST_OPEN_DEEPLINK_ENABLE";

    private static final String MSDK_ADJUST_ENABLE_SIGNING      = "ADJUST_ENABLE_SIGNING";

    private static final String ADJUST_APP_TOKEN = "ADJUST_APP_TOKEN_ANDROID";

    /**
     * When true, each deep link the listener receives is also passed to Adjust.appWillOpenUrl.
     */
    private static final String MSDK_ADJUST_DEFERED_REATTRIBUTION = "ADJUST_DEFERED_REATTRIBUTION";

    /**
     * extraJson key; when true, an event's params are sent as partner parameters instead of
     * callback parameters.
     */
    private static final String MSDK_ADJUST_IS_PARTNER_PARAMETERS = "isPartnerParameters";

    /**
     * Sets the secret only when the secret ID is non-empty; each part is parsed by valueOf, and an
     * exception from setAppSecret is logged while init() continues.
     */
    private void setAppSecret(AdjustConfig config){

        String secretIdStr = IT.getConfig(MSDK_ADJUST_APPSECRET,"");
        if (IT.isNonEmpty(secretIdStr)) {
            String info1Str = IT.getConfig(MSDK_ADJUST_INFO1,"");
            String info2Str = IT.getConfig(MSDK_ADJUST_INFO2,"");
            String info3Str = IT.getConfig(MSDK_ADJUST_INFO3,"");
            String info4Str = IT.getConfig(MSDK_ADJUST_INFO4,"");

            // the app secret parts are not written to the log
            MSDKLog.d("secretIdStr is : ***" +
                    " info1Str is : ***" +
                    " info2Str is : ***" +
                    " info3Str is : ***" +
                    " info4Str is : ***"
            );

            // A missing or non-numeric part becomes 0, e.g. secret ID "12" with INFO3 unset gives
            // (12, info1, info2, 0, info4).
            long secretId = valueOf(secretIdStr);
            long info1 = valueOf(info1Str);
            long info2 = valueOf(info2Str);
            long info3 = valueOf(info3Str);
            long info4 = valueOf(info4Str);

            MSDKLog.d("secretId is : ***" +
                    " info1 is : ***" +
                    " info2 is : ***" +
                    " info3 is : ***" +
                    " info4 is : ***"
            );

            try {
                config.setAppSecret(secretId, info1, info2, info3, info4);
            } catch (Exception e) {
                MSDKLog.e("set app secret error, message: " + e.getMessage());
            }
        } else {
            MSDKLog.e("secretId is empty");
        }
    }

    private void setDeepLinking(AdjustConfig config) {
        try {
            // The listener reads both config keys each time a deep link arrives, so their values
            // are not fixed at init.
            config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
                @Override
                public boolean launchReceivedDeeplink(Uri uri) {

                    try {
                        boolean bConfig = IT.getConfig(MSDK_ADJUST_DEFERED_REATTRIBUTION,false);
                        if(bConfig) {
                            Adjust.appWillOpenUrl(uri);
                            IT.reportLog(MSDK_ADJUST_REPORT_TYPE,null,"{\"method\":\"appWillOpenUrl\"}");
                        } else {
                            MSDKLog.d("adjust defer reattribution is disabled");
                        }
                    } catch (Exception e) {
                        // A null uri is logged as "null" instead of raising a second exception
                        // inside the catch.
                        String deepLink = uri == null ? "null" : uri.toString();
                        MSDKLog.e("adjust open deep link " + deepLink + " failed : " + e.getMessage());
                    }

                    // true：deep link编辑栏目打开
                    // false：deep link不打开
                    return IT.getConfig(MSDK_ADJUST_LAUNCH_DEEP_LINKING,false);
                }
            });
        } catch (Exception e) {
            MSDKLog.e("set deep link error, message: " + e.getMessage());
        }
    }

    /**
     * Parses a decimal long and returns 0 for empty, null, non-numeric or out-of-range input,
     * since each of these throws NumberFormatException.
     */
    private long valueOf(String str) {
        long result = 0;
        try {
            result = Long.valueOf(str);
        } catch (NumberFormatException ex) {
            MSDKLog.d("catch exception : " + ex.getMessage());
        }
        return result;
    }

    @Override
    public void init() {

        MSDKLog.d("AdjustReport start");
        Context context = MSDKPlatform.getActivity().getApplicationContext();

        // Debug true gives the sandbox environment and VERBOSE logs, and false gives production
        // and ERROR logs.
        boolean isDebug = IT.getDebugConfig(MSDK_ADJUST_DEBUG,false);
        String appEnvironment = (isDebug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION);

        String appToken = IT.getConfig(ADJUST_APP_TOKEN, "");

        AdjustConfig config = new AdjustConfig(context, appToken, appEnvironment);

        // The default tracker is set only when the tracker token is non-empty.
        String adjustToken = IT.getAdjustTrackerToken();
        if(IT.isNonEmpty(adjustToken)) {
            MSDKLog.d("set default tracker : " + adjustToken);
            config.setDefaultTracker(adjustToken);
        }

        // LogLevel.VERBOSE 打印详细数据
        // LogLevel.ERROR 仅打印错误数据
        config.setLogLevel(isDebug ? LogLevel.VERBOSE : LogLevel.ERROR);

        // The listener has to be attached before Adjust.onCreate so that it is part of the config
        // the SDK starts with.
        setDeepLinking(config);

        // App secret and signing are exclusive: false sets the app secret, and true calls
        // enableSigning by reflection, where a missing method or an invoke error is only logged.
        boolean enableSigning = IT.getConfig(MSDK_ADJUST_ENABLE_SIGNING,false);
        if(!enableSigning) {
            setAppSecret(config);
            MSDKLog.d("MSDKAdjust - appSecret is set");
        } else {
            try {
                Class AdjustClass = Class.forName(ADJUST_CLASS);
                Method setSignimg = AdjustClass.getDeclaredMethod(ADJUST_ENABLE_SIGNING_METHOD);
                if(enableSigning) {
                    setSignimg.invoke(AdjustClass);
                } else {
                    MSDKLog.d("MSDKAdjust - not invoke enableSigning");
                }
            } catch (Exception e) {
                MSDKLog.e("no method found: " + e.getMessage());
            }

            MSDKLog.d("MSDKAdjust is enabling signing");
        }

        // Adjust starts with whatever config steps succeeded, since the earlier failures are only
        // logged.
        Adjust.onCreate(config);

        isInitialized = true;

        IT.reportPlugin("5.11.000.2960", MSDK_ADJUST_CHANNEL,null,null,null);
    }

    @Override
    public void reportEvent(String seqID, String eventName, HashMap<String, String> params, boolean isRealTimeReport, String extraJson) {

        MSDKLog.d("["+seqID+"] reportEvent eventName : " + eventName + ", isRealTime : " + isRealTimeReport + ", params : " + (params == null ? "NULL" : params.toString()) + " extraJson : " + extraJson);

        // Adjust needs an event token, so an empty name drops the event before anything is
        // tracked.
        if(IT.isEmpty(eventName)) {
            MSDKLog.e("[ "+seqID+" ] must identify a event token in eventName");
            return;
        }
        MSDKLog.d("[ "+seqID+" ] " + eventName + " is executing");

        // One flag decides the kind for all params of this event.
        boolean bIsPartnerParams = IT.getJsonBoolean(extraJson,MSDK_ADJUST_IS_PARTNER_PARAMETERS);

        AdjustEvent event = new AdjustEvent(eventName);
        if(params != null && !params.isEmpty()) {
            for(Map.Entry<String, String> entry : params.entrySet()) {
                if(bIsPartnerParams) {
                    event.addPartnerParameter(entry.getKey(), entry.getValue());
                } else {
                    event.addCallbackParameter(entry.getKey(), entry.getValue());
                }
            }
        }

        // The event is tracked even when it has no params.
        Adjust.trackEvent(event);
    }

    @Override
    public void setPushToken(String seqID, String token) {
        MSDKLog.d("[ "+seqID+" ] Adjust push token : " + token);
        Adjust.setPushToken(token);
    }
}
