/*
 * Signs in to Facebook with read permissions through the Facebook SDK's shared LoginManager and
 * reports the outcome to MSDK observers. login first clears any existing Facebook session and
 * builds the permission list. It then creates a CallbackManager and parks an activity-event
 * handler under key 1 of FacebookLifeCycleObserver's queue, so the login activity's result reaches
 * that manager. The FacebookCallback registered on LoginManager sends the access token to the
 * login-plugin observer on success, and a login result to the login observer on cancel or error.
 * logout clears the session and reports success at once.
 */
package com.tencent.gcloud.msdk.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tencent.gcloud.msdk.FacebookLifeCycleObserver;
import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.common.FacebookUtil;
import com.tencent.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.tencent.gcloud.msdk.core.login.LoginInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin implements LoginInterface {

    /**
     * Tag passed to each IT.reportLog call in this class.
     */
    private final String FACEBOOK_LOGIN_REPORT_TYPE = "FacebookLogin";

    public FacebookLogin(String seqID) {
        MSDKLog.d("[ " + seqID + "] Facebook Login initialize start");
        FacebookUtil.initialize(seqID);
    }

    /**
     * Wraps the token as a JSON object with one "access_token" key, tagged with channel "Facebook"
     * and channel ID 4, and sends it to the plugin observer. If the JSON put throws, pluginData
     * stays unset but the callback still fires. currentAccessToken must be non-null because
     * getToken is called on it.
     */
    private void notifyLoginParams(String seqID, int mFunction, AccessToken currentAccessToken) {
        MSDKLoginPluginInfo pluginRet = new MSDKLoginPluginInfo(mFunction);
        pluginRet.channel = "Facebook";
        pluginRet.channelID = 4;
        JSONObject authorizeFBJson = new JSONObject();
        try {
            authorizeFBJson.put("access_token", currentAccessToken.getToken());
            pluginRet.pluginData = authorizeFBJson.toString();
        } catch (JSONException e) {
            MSDKLog.e("[ " + seqID + " ] login json op error: " + e.getMessage());
        }

        MSDKLog.d("[ " + seqID + " ] methodID : " + mFunction + ", pluginResult : " + pluginRet.toString());
        IT.onPluginRetCallback(MSDKPlatform.OBSERVER_LOGIN_PLUGIN, pluginRet, seqID);
    }

    @Override
    public void login(final MSDKLoginParams params) {
        MSDKLog.d("[ " + params.seqID + " ] methodID : "
                    + params.methodID
                    + ", login with permissions : "
                    + params.permissions
                    + ", extra : " + params.extraJson);

        //登陆前先登出
        LoginManager.getInstance().logOut();

        // The list is filled only when IT.isNonEmpty accepts the string. The split does not trim,
        // so "email,public_profile" gives two entries but "email, public_profile" gives the second
        // entry a leading space.
        final List<String> mReadPermissions = new ArrayList<>();
        if (IT.isNonEmpty(params.permissions)){
            Collections.addAll(mReadPermissions, params.permissions.split(","));
        }

        MSDKLog.d("[ " + params.seqID + " ] facebook permission list : "
                + Arrays.deepToString(mReadPermissions.toArray()));

        // A new manager is made on each login call; the activity handler and the FacebookCallback
        // below both capture this one instance.
        final CallbackManager callbackManager = CallbackManager.Factory.create();
        IActivityEventHandler activityEventHandler = new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                MSDKLog.d("[ " + params.seqID + " ] onActivityResult, requestCode : "
                    + requestCode + ", resultCode : "+ resultCode);
                // Hands the result to the Facebook SDK, which dispatches it to the registered
                // FacebookCallback. The handler then removes itself from key 1, so later results
                // are not routed to this manager.
                callbackManager.onActivityResult(requestCode, resultCode, data);
                //remove self
                FacebookLifeCycleObserver.mActivityMessageQueue.delete(1);
            }

            @Override
            public void onDestroy() {
                MSDKLog.d("[ " + params.seqID + " ] onDestroy");
                FacebookLifeCycleObserver.mActivityMessageQueue.delete(1);
            }
        };

        // Must be queued before logInWithReadPermissions starts the login activity, otherwise its
        // result would find no handler.
        FacebookLifeCycleObserver.mActivityMessageQueue.put(1, activityEventHandler);

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                MSDKLog.d("[ " + params.seqID + " ] onSuccess");
                notifyLoginParams(params.seqID, params.methodID, loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                // A cancel goes to the plain login observer with code 2 and third code -1, not to
                // the plugin observer.
                MSDKLog.d("[ " + params.seqID + " ] onCancel");
                IT.onPluginRetCallback(MSDKPlatform.OBSERVER_LOGIN,
                        new MSDKLoginRet(params.methodID,
                                2, -1), params.seqID);
            }

            @Override
            public void onError(FacebookException e) {
                MSDKLog.e("[ " + params.seqID + " ] onError,  msg : " + e.getMessage());
                IT.onPluginRetCallback(MSDKPlatform.OBSERVER_LOGIN,
                        new MSDKLoginRet(params.methodID,
                                9999,
                                "facebook error occur", -1, e.getMessage()), params.seqID);
            }
        });

        // If starting login throws, the error is reported with third code 11. Any other failure
        // arrives later through onError.
        try{
            LoginManager.getInstance().logInWithReadPermissions(MSDKPlatform.getActivity(), mReadPermissions);
        } catch (Exception e) {
            MSDKLog.e("[ " + params.seqID + " ] logInWithReadPermissions error, message : " + e.getMessage());
            IT.onPluginRetCallback(MSDKPlatform.OBSERVER_LOGIN, new MSDKLoginRet(params.methodID,
                    9999, "facebook error occur",
                    11, e.getMessage()), params.seqID);
        }

        // report
        JSONObject jsonObject = new JSONObject();
        // If the put fails, message stays null and reportLog is still called with it.
        String message = null;
        try {
            jsonObject.put("method", "logInWithReadPermissions");
            message = jsonObject.toString();
        } catch (JSONException e) {
            MSDKLog.e("[ " + params.seqID + " ] reportLog json error, message : " + e.getMessage());
        }
        IT.reportLog(FACEBOOK_LOGIN_REPORT_TYPE, params.seqID, message);
    }

    @Override
    public void logout(MSDKBaseParams params) {
        // LoginManager.logOut clears the current Facebook token in place, so success (117, 0) is
        // reported right away with nothing to wait for.
        LoginManager.getInstance().logOut();
        MSDKLog.d("[ " + params.seqID + " ] logout success");
        IT.onPluginRetCallback(MSDKPlatform.OBSERVER_LOGOUT,
                new MSDKRet(117, 0), params.seqID);

        // report
        IT.reportLog(FACEBOOK_LOGIN_REPORT_TYPE, params.seqID, "{\"method\":\"logOut\"}");
    }
}
