/*
 * Logs users in and out through Twitter, either with the native Twitter SDK or through a
 * configured web login page, and reports the outcomes to the MSDK observers. The constructor reads
 * the web-login config and initialises the SDK only in native mode. login() then picks the mode,
 * registers a handler under key 1 in TwitterLifeCycleObserver's shared activity queue, and starts
 * the Twitter flow with a callback. Activity results and destroy events reach that handler, while
 * success or failure arrives through the callback. On success, fillParamsWithAccessToken packs the
 * session token and secret into JSON plugin data; the static mode flag is shared with the handler
 * and logout().
 */
package com.tencent.gcloud.msdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.gcloud.msdk.TwitterLifeCycleObserver;
import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.tencent.gcloud.msdk.core.login.LoginInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.gcloud.msdk.twitter.MSDKTwitterTools;
import com.tencent.twitterwrapper.TwitterCallback;
import com.tencent.twitterwrapper.TwitterResultHandler;
import com.tencent.twitterwrapper.TwitterSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当在module应用中需要使用推特的原生sdk进行登录时，可以用这个类进行登录<br/>
 *
 */
public class TwitterLogin implements LoginInterface{

    private final String TWITTER_LOGIN_REPORT_TYPE = "TwitterLogin";

    /**
     * Static, so every instance, the activity callbacks and logout() all see the same mode.
     * Each login() starts from the configured mode and an extra JSON can switch it on for that
     * login only.
     */
    private static boolean isWebLogin = false;

    /**
     * Config key whose true value makes web login the default mode for the constructor and for
     * each login().
     */
    private final String LABEL_TWITTER_LOGIN_USING_WEB = "TWITTER_LOGIN_USING_WEB";

    /**
     * Config key for the base URL of the web login page; login() appends the game ID to it as a
     * query.
     */
    private final String LABEL_TWITTER_WEB_LOGIN_URL = "TWITTER_WEB_LOGIN_URL";

    private final String LABEL_GAME_ID = "MSDK_GAME_ID";

    /**
     * Key read from login()'s extraJson; only a true value has an effect.
     */
    private final String PARAMS_LOGIN_USING_WEB = "loginUsingWeb";

    /**
     * Result of MSDKTwitterTools.init from the constructor; it stays false when the constructor
     * starts in web mode, and login() refuses native login with code 17 while it is false.
     */
    private static boolean isSDKInitSuccess = false;

    /**
     * Class looked up by isCompileWithSDK through Class.forName to tell whether the Twitter core
     * library is on the classpath.
     */
    private static String TWITTER_CORE_CLASS_NAME = "com.twitter.sdk.android.core.TwitterCore";

    public TwitterLogin(String initMethodName) {
        MSDKLog.d("[ " + initMethodName + "] TwitterLogin initialize start ");
        // The probe only logs whether the core class is present; construction continues either
        // way.
        isCompileWithSDK();

        isWebLogin = IT.getConfig(LABEL_TWITTER_LOGIN_USING_WEB, false);

        // The native SDK is initialised only when web login is not the configured default.
        if(!isWebLogin) {
            isSDKInitSuccess = MSDKTwitterTools.init(initMethodName);
        }
    }

    /**
     * Returns true when Class.forName finds the core class, and false on ClassNotFoundException or
     * any other exception, logging each case.
     */
    private boolean isCompileWithSDK() {
        try {
            Class.forName(TWITTER_CORE_CLASS_NAME);
            MSDKLog.d("twitter core sdk exist !");
            return true;
        } catch (ClassNotFoundException e) {
            MSDKLog.e("twitter core sdk not found !");
        } catch (Exception e) {
            MSDKLog.e("twitter core sdk error : " + e.getMessage());
        }
        return false;
    }

    @Override
    public void login(final MSDKLoginParams loginParam) {

        MSDKLog.d("[ " + loginParam.seqID + " ] methodID : " + loginParam.methodID + ", Twitter login with permissions : " + loginParam.permissions +  ", extra : " + loginParam.extraJson);

        // A true "loginUsingWeb" in extraJson forces web mode. A false or missing value keeps the
        // configured mode.
        isWebLogin = IT.getConfig(LABEL_TWITTER_LOGIN_USING_WEB, false);
        if(!IT.isEmpty(loginParam.extraJson)) {
            boolean bLoginUsingWeb = IT.getJsonBoolean(loginParam.extraJson, PARAMS_LOGIN_USING_WEB);
            if(bLoginUsingWeb) {
                isWebLogin = true;
            }
        }

        // Stays empty in native mode; TwitterResultHandler.login receives it in both modes.
        String finalLoginUrl = "";

        if(isWebLogin) {
            String webLoginUrl = IT.getConfig(LABEL_TWITTER_WEB_LOGIN_URL, "");
            // Web login without a base URL fails at once with code 11, before any activity handler
            // is registered.
            if(IT.isEmpty(webLoginUrl)) {
                MSDKLoginRet loginRet = new MSDKLoginRet(loginParam.methodID, 11, "Twitter using web login but login url is empty", -1, "");
                IT.onPluginRetCallback(MSDKPlatform.OBSERVER_LOGIN, loginRet, loginParam.seqID);
                MSDKLog.d("[ " + loginParam.seqID + " ] Twitter using web login but login url is empty");
                return;
            }
            String gameID = IT.getConfig(LABEL_GAME_ID, "");
            // The game ID is appended with no check for an existing query, e.g. base U and game ID
            // 123 give U?gameid=123, and an unset ID gives U?gameid=.
            finalLoginUrl = webLoginUrl.concat("?").concat(("gameid=")).concat(gameID);
            MSDKLog.d("[ " + loginParam.seqID + " ] TwitterLoginUsingWeb : " + isWebLogin + ", TwitterWeb login with url: " + finalLoginUrl);
        }
        else if(!isSDKInitSuccess) {
            MSDKLog.d("[ " + loginParam.seqID + " ] Twitter init failed, check the twitter key and secret");
            MSDKLoginRet loginRet = new MSDKLoginRet(loginParam.methodID, 17, "Twitter init failed, check the twitter key and secret", -1, "");
            IT.onPluginRetCallback(MSDKPlatform.OBSERVER_LOGIN, loginRet, loginParam.seqID);
            return;
        }

        // Registered before the flow starts so that the Twitter activity result can be routed
        // back; each login() puts its handler under the same key 1.
        TwitterLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            // Set once a matching result arrives, so that onDestroy does not report a second,
            // failing result for the same login.
            private boolean bActivityCallbackFlag = false;
            @Override
            public void onActivityResult(int iRequestCode, int iResultCode, Intent intent) {

                MSDKLog.d("[ " + loginParam.seqID + " ] Twitter onActivityResult, requestCode : " + iRequestCode + ", resultCode : " + iResultCode);

                // The expected request code depends on the mode; results with other codes are
                // ignored and leave the handler registered.
                int requestCode = TwitterResultHandler.getRequestCode(isWebLogin);
                if(iRequestCode == requestCode) {
                    bActivityCallbackFlag = true;
                    TwitterResultHandler.handleActivityResult(isWebLogin, iRequestCode, iResultCode, intent);
                    // Unregistering after a handled result stops later activity events from
                    // reaching this handler.
                    TwitterLifeCycleObserver.mActivityMessageQueue.delete(1);
                }
            }

            @Override
            public void onDestroy() {

                MSDKLog.d("[ " + loginParam.seqID + " ] Twitter lifecycle onDestroy");
                // If the activity is destroyed before any matching result, handleDestroy runs for
                // the current mode and code 2 is reported, so the caller still receives a login
                // result.
                if(!bActivityCallbackFlag) {
                    TwitterResultHandler.handleDestroy(isWebLogin);

                    MSDKLoginRet loginRet = new MSDKLoginRet(loginParam.methodID, 2, "twitter error occur", -1, "activity destroyed with out twitter callback");
                    IT.onPluginRetCallback(MSDKPlatform.OBSERVER_LOGIN, loginRet, loginParam.seqID);
                }
            }
        });


        Activity activity = MSDKPlatform.getActivity();
        TwitterResultHandler.login(activity, isWebLogin, finalLoginUrl, new TwitterCallback() {
            @Override
            public void onFailure(int code, String exception) {

                MSDKLog.e("[ " + loginParam.seqID + " ] Twitter login failure, code : " + code + ", msg : " + exception);

                // Twitter code 0 maps to MSDK code 2 with third-party code -1, and any other code
                // maps to 9999 and is passed through, e.g. 0 gives (2, -1) and 89 gives (9999,
                // 89).
                int iMSDKRetCode = 9999;
                if(code == 0) {
                    iMSDKRetCode = 2;
                    code = -1; //客户端登录失败，将错误码填充一个默认值
                }

                MSDKLoginRet loginRet = new MSDKLoginRet(loginParam.methodID, iMSDKRetCode, "Twitter error occur", code, "Twitter login failure, exception : " + exception);
                IT.onPluginRetCallback(MSDKPlatform.OBSERVER_LOGIN, loginRet, loginParam.seqID);
            }

            @Override
            public void onSuccess(TwitterSession twitterSession) {
                if(twitterSession != null) {
                    String userID = twitterSession.getUserId();
                    String userName = twitterSession.getUserName();
                    MSDKLog.d("[ " + loginParam.seqID + " ] Twitter success data, userId : " + userID + ", userName : " + userName);

                    String oauth_token = twitterSession.getToken();
                    String oauth_secret = twitterSession.getSecret();
                    // Success needs a non-empty token and secret; a null session or either value
                    // empty falls through to the 9999 error below.
                    if(!IT.isEmpty(oauth_token) && !IT.isEmpty(oauth_secret)) {
                        fillParamsWithAccessToken(loginParam.methodID, loginParam.seqID, oauth_token, oauth_secret);
                        return;
                    }
                }

                MSDKLog.e("[ " + loginParam.seqID + " ] Twitter login success, but return empty TwitterSession | TwitterAuthToken");
                MSDKLoginRet loginRet = new MSDKLoginRet(loginParam.methodID, 9999, "Twitter error occur", -1, "Twitter login success, but return empty TwitterSession | TwitterAuthToken");
                IT.onPluginRetCallback(MSDKPlatform.OBSERVER_LOGIN, loginRet, loginParam.seqID);
            }
        });

        // Logged as soon as the flow has been started, before any result arrives.
        IT.reportLog(TWITTER_LOGIN_REPORT_TYPE, loginParam.seqID, "{\"method\":\"login\"}");
    }

    @Override
    public void logout(MSDKBaseParams baseParams) {

        // Needs a live activity from MSDKPlatform, and uses the mode flag left by the last login()
        // or constructor run.
        Context mContext = MSDKPlatform.getActivity().getApplicationContext();
        TwitterResultHandler.logout(mContext, isWebLogin);

        MSDKLog.d("[ " + baseParams.seqID + " ] Twitter logout success");
        // Success is reported after the logout is handed to TwitterResultHandler, whatever that
        // call did.
        MSDKRet ret = new MSDKRet(117, 0);
        IT.onPluginRetCallback(MSDKPlatform.OBSERVER_LOGOUT, ret, baseParams.seqID);

        IT.reportLog(TWITTER_LOGIN_REPORT_TYPE, baseParams.seqID, "{\"method\":\"logout\"}");
    }


    /**
     * 请求成功后需要自己组装accessToken
     *
     * @param accessToken
     * @param secret
     */
    private void fillParamsWithAccessToken(int methodID,String seqID, String accessToken, String secret){

        // The result is sent to the login plugin observer with channel "Twitter", channelID 9 and
        // pluginData {"oauth_token":..., "oauth_secret":...}; if building the JSON throws,
        // pluginData is left unset but the info is still sent.
        MSDKLoginPluginInfo ret = new MSDKLoginPluginInfo(methodID);
        ret.channel = "Twitter";
        ret.channelID = 9;

        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("oauth_token", accessToken);
            dataJson.put("oauth_secret", secret);
            ret.pluginData = dataJson.toString();
        } catch (JSONException e) {
            MSDKLog.e("[ " + seqID + " ] Twitter login json op error : " + e.getMessage());
        }

        MSDKLog.d("[ " + seqID + " ] Twitter methodID : " + methodID + ", pluginResult : " + ret.toString());
        IT.onPluginRetCallback(MSDKPlatform.OBSERVER_LOGIN_PLUGIN, ret, seqID);
    }
}
