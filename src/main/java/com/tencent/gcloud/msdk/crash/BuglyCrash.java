/*
 * Implements the crash interface on the Bugly library. init reads configuration through
 * IT.getConfig and builds a UserStrategy with a report delay, an error-callback flag, a crash
 * callback that attaches extra text and bytes from MSDKCrash, an app version and a channel. It
 * then initializes CrashReport, sets the user id from the current login result, sets the server
 * URL and reports plugin information. The remaining methods forward log lines, caught exceptions,
 * the user id and user key-value data to Bugly. The crash callback runs inside Bugly's crash
 * handling, so it catches its own exceptions and returns a usable result.
 */
package com.tencent.gcloud.msdk.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.crash.MSDKCrash;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.crash.CrashInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.HashMap;
import java.util.Map;

/**
 * <h2>D-Bugly</h2>
 * @description 崩溃上报 SDK
 */

public class BuglyCrash implements CrashInterface {

    // 对外提供的配置字段
    private static final String BUGLY_APP_ID = "BUGLY_APP_ID_ANDROID";
    /**
     * Configuration keys read in init through IT.getConfig, each with a default; a missing app id
     * stops init early.
     */
    private static final String BUGLY_REPORT_URL = "BUGLY_REPORT_URL_ANDROID";
    private static final String BUGLY_APP_VERSION = "BUGLY_APP_VERSION";
    private static final String BUGLY_CLOSE_ERROR_CALLBACK_ANDROID = "BUGLY_CLOSE_ERROR_CALLBACK_ANDROID";
    // 日志级别
    private static final int LogLevelError = 1;
    private static final int LogLevelWarn = 2;
    private static final int LogLevelInfo = 3;
    private static final int LogLevelDebug = 4;
    private static final int LogLevelVerbose = 5;
    /**
     * Level 0 has no case in logInfo, so it falls to the default branch, as does any value outside
     * 1 to 5, and nothing is written.
     */
    private static final int LogLevelSilent = 0;
    public BuglyCrash() {

    }

    /**
     * Channel label passed to IT.reportPlugin together with the Bugly library version.
     */
    private static final String MSDK_BUGLY_CHANNEL = "Bugly";

    // Bugly 上报延后时间: 5s
    private static final long BUGLY_REPORT_DELAY = 5 * 1000;
    /**
     * Key read with IT.getDebugConfig, default false; the result becomes the debug flag of
     * initCrashReport.
     */
    private static final String BUGLY_LOG_ENABLE = "Bugly";
    /**
     * 获取当前 App 版本信息
     * @param context 上下文
     * @return : 返回 versionName.versionCode, eg. 1.2.3
     */
    private String getAppVersionNameAndCode(Context context){
        PackageManager manager = context.getPackageManager();
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e){
            MSDKLog.d(" getAppVersionNameAndCode exception : " + e.getMessage());
        }
        // An empty name, including when the package lookup failed and left "" and 0, yields "1.0"
        // whatever the code.
        if(IT.isEmpty(versionName)){
            MSDKLog.e(" BuglyCrash versionName is null, plz check! ");
            versionName = "1.0";
        } else if (versionCode != 0){
            versionName += "." + versionCode;
        }
        return versionName;
    }
    /**
     * Never returns null: without a login result or with an empty openID it gives "", so setUserId
     * always receives a string.
     */
    private String getOpenId() {
        String openID = null;
        MSDKLoginRet loginRet = MSDKLogin.getLoginRet();
        if (loginRet != null && IT.isNonEmpty(loginRet.openID)) {
            openID = loginRet.openID;
        }
        if (openID == null) {
            openID = "";
        }
        return openID;
    }

    @Override
    public void init() {
        MSDKLog.d("init invoked");
        String appID = IT.getConfig(BUGLY_APP_ID, "");
        // Without an app id, init returns before any strategy is built or CrashReport is
        // initialized.
        if (IT.isEmpty(appID)) {
            MSDKLog.e("Bugly init failed, need app id");
            return;
        }
        // The application context is used both for the strategy and for initCrashReport, and for
        // the version lookup below.
        Context context = MSDKPlatform.getActivityCur().getApplicationContext();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // 5 * 1000 = 5000 ms, the delay handed to the strategy as its app report delay.
        strategy.setAppReportDelay(BUGLY_REPORT_DELAY);
        // Defaults to false, so the error callback is left open unless the configuration sets it.
        boolean isErrorCallbackClosed = IT.getConfig(BUGLY_CLOSE_ERROR_CALLBACK_ANDROID, false);
        strategy.setCloseErrorCallback(isErrorCallbackClosed);
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                String typeName;
                // typeName is used only in the debug log line below; crash types without a case
                // are logged as "unknown".
                switch (crashType) {
                    case CRASHTYPE_JAVA_CRASH:
                        typeName = "JAVA_CRASH";
                        break;
                    case CRASHTYPE_JAVA_CATCH:
                        typeName = "JAVA_CATCH";
                        break;
                    case CRASHTYPE_NATIVE:
                        typeName = "JAVA_NATIVE";
                        break;
                    case CRASHTYPE_U3D:
                        typeName = "JAVA_U3D";
                        break;
                    default:
                        typeName = "unknown";
                }
                /**
                 * crashType : 异常类型;
                 * errorType : 异常类型的名称(和 typename 有对应, 但是更加具体);
                 */
                MSDKLog.d("Crash happen type : " + crashType + ", typeName : " + typeName
                        + ", errorType : " + errorType + ", errorMessage : " + errorMessage +
                        ", errorStack: " + errorStack
                );
                // Starts from the base callback's map and replaces null with an empty map, so the
                // extmsg entry can always be added.
                Map<String, String> map = super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
                if (map == null) {
                    map = new HashMap<String, String>();
                }
                // Any exception while fetching or checking the attachment text is caught and
                // logged, and the map is still returned, so a failure only drops the extmsg entry.
                try {
                    String crashMessage = MSDKCrash.attachmentMessageForException();
                    if (crashMessage.length() > 0) {
                        MSDKLog.d("bugly extra message report ok, message : " + crashMessage);
                        map.put("extmsg", crashMessage);
                    } else {
                        MSDKLog.d("bugly extra message is empty");
                    }
                } catch (Exception e) {
                    MSDKLog.e("onCrashHandleStart extra message report error, message : " + e.getMessage());
                }
                return map;

            }
            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                byte[] bytes = null;
                try {
                    bytes = MSDKCrash.attachmentForException();
                    // Both an empty array and a failure become null, so no attachment is handed
                    // back for empty data.
                    if (bytes != null && bytes.length > 0) {
                        MSDKLog.d("bugly extraBinaryMessage datas report ok");
                    } else {
                        MSDKLog.d("bugly extraBinaryMessage datas is empty");
                        bytes = null;
                    }
                } catch (Exception e) {
                    MSDKLog.e("onCrashHandleStart2GetExtraDatas exception, message : " + e.getMessage());
                    bytes = null;
                }
                return bytes;
            }
        });
        String buglyAppVersion = IT.getConfig(BUGLY_APP_VERSION, "");
        // A configured version takes precedence; otherwise the derived versionName.versionCode
        // string is used.
        if (IT.isNonEmpty(buglyAppVersion)) {
            strategy.setAppVersion(buglyAppVersion);
            MSDKLog.d("BuglyStat setAppVersion buglyAppVersion : " + buglyAppVersion);
        } else {
            // 默认为 App 当前的版本信息
            String defaultVersion = getAppVersionNameAndCode(context);
            strategy.setAppVersion(defaultVersion);
            MSDKLog.d("BuglyStat setAppVersion defaultVersion : " + defaultVersion);
        }
        // The channel comes from IT.getConfigChannelID, with an empty default.
        strategy.setAppChannel(IT.getConfigChannelID(""));
        // Every strategy setting above is applied before this call, which receives the finished
        // strategy; the debug flag comes from BUGLY_LOG_ENABLE.
        CrashReport.initCrashReport(context, appID, IT.getDebugConfig(BUGLY_LOG_ENABLE, false), strategy);
        String userId = getOpenId();
        MSDKLog.d("Bugly setUserId with: " + userId);
        // Set right after initialization, using "" when no one is logged in; later logins can call
        // setUserId again.
        setUserId(userId);
        String reportUrl = IT.getConfig(BUGLY_REPORT_URL, "");
        // The configured URL is passed unchanged, including the empty default when the key is
        // absent.
        CrashReport.setServerUrl(reportUrl);
        MSDKLog.d("setServerUrl with " + BUGLY_REPORT_URL + " : " + reportUrl);
        // MSDK 上报版本信息
        IT.reportPlugin("5.11.000.2960", MSDK_BUGLY_CHANNEL, CrashReport.getBuglyVersion(context), null, null);
    }

    @Override
    public void logInfo(int level, String tag, String log) {
        MSDKLog.d("logInfo invoked, level : " + level + ", tag : " + tag + ", log : " + log);
        // Maps the interface's numeric levels, from 1 for error to 5 for verbose, onto BuglyLog;
        // any other value is logged only to MSDKLog and dropped.
        switch (level) {
            case LogLevelVerbose:
                BuglyLog.v(tag, log);
                break;
            case LogLevelDebug:
                BuglyLog.d(tag, log);
                break;
            case LogLevelInfo:
                BuglyLog.i(tag, log);
                break;
            case LogLevelWarn:
                BuglyLog.w(tag, log);
                break;
            case LogLevelError:
                BuglyLog.e(tag, log);
                break;
            default:
                break;
        }
    }

    @Override
    public void reportException(int type, String exceptionName, String exceptionMsg, String exceptionStack, HashMap<String, String> extInfo) {
        MSDKLog.d("Bugly Crash reportException " +
                "type : " + type +
                " , exceptionName : " + exceptionName +
                " , exceptionMsg : " + exceptionMsg +
                " , exceptionStack : " + exceptionStack +
                " , extInfo : " + extInfo);
        // All arguments, including type and extInfo, are forwarded to CrashReport.postException
        // without any checks or conversion.
        CrashReport.postException(type, exceptionName, exceptionMsg, exceptionStack, extInfo);
    }

    @Override
    public void setUserId(String userId) {
        // Null is normalized to "", so CrashReport.setUserId never receives null from this method.
        if (userId == null) {
            userId = "";
        }
        CrashReport.setUserId(userId);
        MSDKLog.d("set user id as " + userId);
    }

    @Override
    public void setUserValue(String key, String value) {
        MSDKLog.d("setUserValue invoked, key : " + key + ", value : " + value);
        // The context comes from MSDKPlatform.getActivity(), not the getActivityCur() used in
        // init; the key and value are passed through without checks.
        CrashReport.putUserData(MSDKPlatform.getActivity().getApplicationContext(), key, value);
    }
}
