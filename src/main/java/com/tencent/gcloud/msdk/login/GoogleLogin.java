/*
 * Runs Google sign-in, auto-login and sign-out through a GoogleApiClient built once in the
 * constructor. Login, autoLogin and configured logout all store their params in mParams and then
 * connect the client. The inner listener's onConnected branches on mParams.methodID: 111 forwards
 * saved channel info, 117 signs out, and any other value tries silent sign-in before falling back
 * to the interactive account activity. On success the server auth code goes as JSON to the
 * login-plugin observer. Failures go to the login or logout observer. Each asynchronous callback
 * reads mParams, so it must be set before connecting.
 */
package com.tencent.gcloud.msdk.login;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.tencent.gcloud.msdk.GoogleLifeCycleObserver;
import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.tencent.gcloud.msdk.core.login.AutoLoginInterface;
import com.tencent.gcloud.msdk.core.login.LoginInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLogin implements AutoLoginInterface, LoginInterface {

    /**
     * Tag passed to each IT.reportLog call in this class.
     */
    private final String MSDK_GOOGLE_LOGIN_REPORT_TYPE = "GoogleLogin";

    /** Google登录渠道名称 */
    public final static String MSDK_GOOGLE_CHANNEL = "Google";
    /** Google登录渠道ID */
    private final static int MSDK_GOOGLE_CHANNEL_ID = 6;

    /** 登出是否需要先connect配置项 */
    private static final String MSDK_GOOGLE_LOGOUT_NEED_CONNECT = "MSDK_GOOGLE_LOGOUT_NEED_CONNECT";
    /** 是否每次登录都弹出多账号选择框配置项 */
    private static final String GOOGLE_EVERY_LOGIN_CHOICE_USER = "GOOGLE_EVERY_LOGIN_CHOICE_USER";
    /** Google登录KEY配置项 */
    private static final String MSDK_GMS_CLIENT_KEY = "GOOGLE_CLIENT_KEY";


    /**
     * Stays null if there was no activity at construction time or the builder threw. Later calls
     * then either report error 17 or, in logout, fall into the catch block.
     */
    private GoogleApiClient mGoogleAuthApiClient;
    /**
     * Starts as an empty object so log lines have something to read before any call. It is
     * replaced by the params of each login, autoLogin or logout that goes on to connect.
     */
    private MSDKBaseParams mParams = new MSDKBaseParams();

    /**
     * Building the client needs MSDKPlatform's activity, so MSDKPlatform.initialize must have run
     * first.
     */
    public GoogleLogin(String seqID) {
        MSDKLog.d("[ " + seqID + " ] google Login init start");

        if (MSDKPlatform.getActivity() == null) {
            MSDKLog.e("[ " + seqID + " ] must execute MSDKPlatform.initialize() first !!!");
        } else {
            try {
                GoogleSignInOptions.Builder builder = new GoogleSignInOptions
                        .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestId()
                        .requestProfile();


                // Without a client key, no server auth code is requested. handleConnectSuccess
                // then sees an empty code and reports error 13 instead of a plugin result.
                String client_key = IT.getConfig(MSDK_GMS_CLIENT_KEY, "");
                if (IT.isEmpty(client_key)) {
                    MSDKLog.e("[ " + seqID + " ] config : GOOGLE_CLIENT_KEY is empty");
                } else {
                    builder.requestServerAuthCode(client_key, true);
                    builder.requestIdToken(client_key);
                }

                GoogleSignInOptions options = builder.build();

                GoogleAuthConnectListener listener = new GoogleAuthConnectListener();
                mGoogleAuthApiClient = new GoogleApiClient
                        .Builder(MSDKPlatform.getActivity().getApplicationContext())
                        .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                        .addOnConnectionFailedListener(listener)
                        .addConnectionCallbacks(listener)
                        .build();
            } catch (Exception e) {
                MSDKLog.e("[ " + seqID + " ] gms build api failed : " + e.getMessage());
            }
        }

        // Runs even when building the client failed.
        IT.reportPlugin("5.10.000.2485", MSDK_GOOGLE_CHANNEL,
                String.valueOf(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE),
                seqID, null);

    }

    /**
     * GoogleApiClient 先connect,然后通过监听connect回调结果去决策后续登录流程
     */
    private void connectGoogleApiClient(){
        // connect makes the listener's onConnected fire asynchronously. On a client that is
        // already connected, reconnect is used instead, so onConnected fires again and picks up
        // the newly stored mParams.
        if (mGoogleAuthApiClient != null) {
            //先connect, 触发 googleConnectListener
            if (!mGoogleAuthApiClient.isConnected()) {
                MSDKLog.d("[ " + mParams.seqID  + " ] mGoogleAuthApiClient is not connect, connect...");

                mGoogleAuthApiClient.connect();
                IT.reportLog(MSDK_GOOGLE_LOGIN_REPORT_TYPE, mParams.seqID, "{\"method\":\"connect\"}");
            } else {
                MSDKLog.d("[ " + mParams.seqID  + " ] mGoogleAuthApiClient is connected already, reconnect...");

                mGoogleAuthApiClient.reconnect();
                IT.reportLog(MSDK_GOOGLE_LOGIN_REPORT_TYPE, mParams.seqID, "{\"method\":\"reconnect\"}");
            }
        } else {
            // With no client, the failure goes to the login observer with code 17 and third code
            // 17.
            MSDKLog.e("[ " + mParams.seqID + " ] mGoogleAuthApiClient is null, please init mGoogleAuthApiClient");
            IT.onPluginRetCallback(MSDKPlatform.OBSERVER_LOGIN,
                    new MSDKLoginRet(mParams.methodID, 17,
                            17, "mGoogleAuthApiClient is null, please init mGoogleAuthApiClient"),
                    mParams.seqID);
        }
    }

    @Override
    public void autoLogin(MSDKLoginParams msdkLoginParams) {
        MSDKLog.d("[ " + msdkLoginParams.seqID + " ] Google autoLogin in plugin");
        // Unlike login, the Play Services availability check is skipped. onConnected takes the
        // branch for methodID 111 when that is the stored ID.
        mParams = msdkLoginParams;
        connectGoogleApiClient();
    }

    /**
     * signOut is asynchronous. When it completes, the client is disconnected so the next flow
     * starts with connect, and logout success (117, 0) is reported whatever the status, which is
     * only logged. Callers must set mParams first because the callback reads its seqID.
     */
    public void googleLogout() {
        MSDKLog.d("[ " + mParams.seqID + " ] google signOut");

        Auth.GoogleSignInApi.signOut(mGoogleAuthApiClient)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        MSDKLog.d("[ " + mParams.seqID + " ] sign out result : "
                            + status.getStatusMessage());
                        mGoogleAuthApiClient.disconnect();

                        MSDKLog.d("[ " + mParams.seqID + " ] logout success");
                        IT.onPluginRetCallback(MSDKPlatform.OBSERVER_LOGOUT,
                                new MSDKRet(117, 0), mParams.seqID);
                    }
                });
    }

    @Override
    public void login(MSDKLoginParams msdkLoginParams) {
        MSDKLog.d("[ " + msdkLoginParams.seqID + " ] Google login is start");

        //先check Google play service
        int status = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(MSDKPlatform.getActivity().getApplicationContext());

        // mParams is replaced only when Play Services is available. When it is not, the
        // availability code becomes thirdCode and its error string becomes thirdMsg under result
        // 9999, and nothing connects.
        if (status == ConnectionResult.SUCCESS) {
            mParams = msdkLoginParams;
            MSDKLog.d("[ " + msdkLoginParams.seqID + " ] methodID : "
                    + msdkLoginParams.methodID
                    + ", login with permissions : "
                    + msdkLoginParams.permissions
                    + ", extra : " + msdkLoginParams.extraJson);

            connectGoogleApiClient();
        } else {
            MSDKLog.e("[ " + msdkLoginParams.seqID + " ] GoogleApiAvailability : " + status);
            MSDKLoginRet loginRet = new MSDKLoginRet(msdkLoginParams.methodID, 9999);
            loginRet.thirdCode  = status;
            loginRet.thirdMsg = GoogleApiAvailability.getInstance().getErrorString(status);
            IT.onPluginRetCallback(MSDKPlatform.OBSERVER_LOGIN,
                    loginRet, msdkLoginParams.seqID);
        }
    }

    /**
     * A non-static inner class, so every callback reads the outer mParams and mGoogleAuthApiClient
     * as they are when the callback runs.
     */
    class GoogleAuthConnectListener implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {

        /**
         * Used to start the sign-in activity and to pick its result out in onActivityResult.
         */
        private static final int GOOGLE_SIGN_IN_REQUEST_CODE = 9001;

        /**
         * 登录时错误回调为101，登出时为108
         */
        int observerID = MSDKPlatform.OBSERVER_LOGIN;

        @Override
        public void onConnected(Bundle bundle) {
            MSDKLog.d("[ " + mParams.seqID + " ] google auth connected\uff0cstart silentSignIn login... ");
            // The auto-login branch makes no sign-in call. It forwards the channelInfo of the
            // login result MSDKLogin already holds as pluginData.
            if (mParams.methodID == 111) {
                MSDKLog.d("[ " + mParams.seqID + " ] google auth connected\uff0cmActionFlag is autoLogin");
                MSDKLoginPluginInfo pluginResult = new MSDKLoginPluginInfo(mParams.methodID);
                MSDKLoginRet ret = MSDKLogin.getLoginRet();

                pluginResult.channel = MSDK_GOOGLE_CHANNEL;
                pluginResult.channelID = MSDK_GOOGLE_CHANNEL_ID;
                pluginResult.pluginData = ret.channelInfo;

                IT.onPluginRetCallback(MSDKPlatform.OBSERVER_LOGIN_PLUGIN, pluginResult, mParams.seqID);
            } else if (mParams.methodID == 117) {
                MSDKLog.d("[ " + mParams.seqID + " ] google auth connected\uff0cmActionFlag is logout");
                googleLogout();
            } else {
                // Reset here because onConnectionFailed may have switched it to the logout
                // observer during an earlier logout.
                observerID = MSDKPlatform.OBSERVER_LOGIN;

                //每次都弹出多用户选择UI,由配置控制
                if (IT.getConfig(GOOGLE_EVERY_LOGIN_CHOICE_USER, false)) {
                    // Not awaited. It clears the signed-in account so that silent sign-in can fall
                    // through to the account picker on every login.
                    Auth.GoogleSignInApi.signOut(mGoogleAuthApiClient);
                }

                // 首先进行静默登录
                Auth.GoogleSignInApi.silentSignIn(mGoogleAuthApiClient).setResultCallback(
                        new ResultCallback<GoogleSignInResult>() {
                            @Override
                            public void onResult(GoogleSignInResult googleSignInResult) {
                                // A null or unsuccessful result goes to the interactive sign-in
                                // activity rather than straight to an error.
                                if (googleSignInResult != null && googleSignInResult.isSuccess()) {
                                    MSDKLog.d("[ " + mParams.seqID + " ] silentSignIn success!");
                                    handleConnectSuccess(googleSignInResult, mParams.seqID);
                                } else {
                                    // 当静默登录不成功的时候启动UI进行登录
                                    MSDKLog.d("[ " + mParams.seqID + " ] silentSignIn failed, exec UI login...");
                                    handleSilentSignFailed(mParams.seqID);
                                }
                            }
                        });
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            MSDKLog.d("[ " + mParams.seqID + " ] google auth suspended, cause : " + i);
            // Connecting again makes onConnected run once more, repeating the branch for whatever
            // mParams is then stored.
            if (mGoogleAuthApiClient != null) {
                mGoogleAuthApiClient.connect();
            }
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            MSDKLog.d("[ " + mParams.seqID + " ] gms auth connect failed : " + connectionResult.getErrorMessage());

            // Method ID 117 is the one the logout branch in onConnected handles, so its connect
            // failure is routed to the logout observer. Both routes report result 9999 with the
            // connection's error code.
            if (mParams.methodID == 117) {
                observerID = MSDKPlatform.OBSERVER_LOGOUT;
            } else {
                observerID = MSDKPlatform.OBSERVER_LOGIN;
            }
            IT.onPluginRetCallback(observerID,
                    new MSDKLoginRet(mParams.methodID, 9999, connectionResult.getErrorCode(),
                            "gms auth connect failed : " + connectionResult.getErrorMessage()),
                    mParams.seqID);
        }

        /**
         * The server auth code is required. If it is empty, code 13 goes to observerID and nothing
         * is sent to the plugin observer. Otherwise pluginData is a JSON object with the code
         * under "code". A null account reports code 3 with third code -1.
         */
        private void handleConnectSuccess(GoogleSignInResult result, final String seqID){
            MSDKLog.d("[ " + seqID + " ] in handleConnectSuccess");
            GoogleSignInAccount signInAccount = result.getSignInAccount();
            if (signInAccount != null) {
                if (IT.isEmpty(signInAccount.getServerAuthCode())) {
                    MSDKLog.e("[ " + seqID + " ] server auth code is empty, please check your " + MSDK_GMS_CLIENT_KEY + " config");

                    IT.onPluginRetCallback(observerID,
                            new MSDKLoginRet(mParams.methodID, 13,
                                    13, "server auth code is empty, please check your " + MSDK_GMS_CLIENT_KEY + " config"),
                            seqID);

                    return;
                }

                MSDKLoginPluginInfo pluginResult = new MSDKLoginPluginInfo(mParams.methodID);
                pluginResult.channel = MSDK_GOOGLE_CHANNEL;
                pluginResult.channelID = MSDK_GOOGLE_CHANNEL_ID;

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", signInAccount.getServerAuthCode());
                    pluginResult.pluginData = jsonObject.toString();

                } catch (JSONException e) {
                    MSDKLog.e(" json op error : " + e.getMessage());
                }

                MSDKLog.d("[ " + seqID + " ] display name : " + signInAccount.getDisplayName() + ", email : " + signInAccount.getEmail());
                MSDKLog.d("[ " + seqID + " ] pluginResult : " + pluginResult.toString());
                IT.onPluginRetCallback(MSDKPlatform.OBSERVER_LOGIN_PLUGIN, pluginResult, seqID);
            } else {
                MSDKLog.e("[ " + seqID + " ] GoogleSignInAccount is null");

                IT.onPluginRetCallback(observerID,
                        new MSDKLoginRet(mParams.methodID, 3, -1,
                                "GoogleSignInAccount is null"),
                        seqID);
            }
        }

        /**
         * Maps a failed interactive sign-in. A null result gives code 3 and third code -1. A
         * canceled status, or status code 12501, gives code 2. Anything else gives 9999. The last
         * two carry the status code and message as third code and message.
         */
        private void handleConnectFailed(GoogleSignInResult result, final String seqID) {
            if (result == null) {
                MSDKLog.e("[ " + seqID + " ] GoogleSignInResult is null");
                IT.onPluginRetCallback(observerID,
                        new MSDKLoginRet(mParams.methodID, 3, -1,
                                "GoogleSignInResult is null"),
                        seqID);
            } else if (result.getStatus().isCanceled() || result.getStatus().getStatusCode() == 12501) {
                MSDKLog.e("[ " + seqID + " ] handleConnectFailed cancel, status code : " + result.getStatus().getStatusCode()
                        + ", status message : " + result.getStatus().getStatusMessage());
                IT.onPluginRetCallback(observerID,
                        new MSDKLoginRet(mParams.methodID, 2, result.getStatus().getStatusCode(),
                                result.getStatus().getStatusMessage()),
                        seqID);
            } else {
                MSDKLog.e("[ " + seqID + " ] handleConnectFailed error, status code : " + result.getStatus().getStatusCode()
                        + ", status message : " + result.getStatus().getStatusMessage());
                IT.onPluginRetCallback(observerID,
                        new MSDKLoginRet(mParams.methodID, 9999, result.getStatus().getStatusCode(),
                                result.getStatus().getStatusMessage()),
                        seqID);
            }
        }

        /**
         * The handler is queued under key 1 before the activity starts so the result can reach it.
         * It acts on, and removes itself after, only results whose request code is
         * GOOGLE_SIGN_IN_REQUEST_CODE; other results leave it queued.
         */
        private void handleSilentSignFailed (final String seqID) {

            MSDKLog.d("[ " + seqID + " ] in handleSilentSignFailed");
            IActivityEventHandler activityEventHandler = new IActivityEventHandler() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    MSDKLog.d("[ " + seqID +"] onActivityResult requestCode : "
                        + requestCode +", resultCode : "+resultCode);

                    if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE) {
                        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                        if (result != null && result.isSuccess()) {
                            handleConnectSuccess(result, seqID);
                        } else {
                            handleConnectFailed(result, seqID);
                        }

                        //remove self
                        GoogleLifeCycleObserver.mActivityMessageQueue.delete(1);
                    }
                }
            };

            GoogleLifeCycleObserver.mActivityMessageQueue.put(1, activityEventHandler);

            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleAuthApiClient);
            // Needs a current activity. The result comes back through GoogleLifeCycleObserver to
            // the handler queued above.
            MSDKPlatform.getActivity().startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST_CODE);
        }
    }

    @Override
    public void logout(MSDKBaseParams msdkLoginParams) {
        try {
            // If the client was never built, this call throws NullPointerException. The catch then
            // reports 117 with codes 3 and 3.
            if(mGoogleAuthApiClient.isConnected()) {
                MSDKLog.d("[  " + msdkLoginParams.seqID + " ] isConnected when logout");

                // 在debug模式下撤销授权
                if (IT.isDebug()) {
                    MSDKLog.d("[ " + msdkLoginParams.seqID + " ] you are in DEBUG mode, revoke google access !");
                    // Not awaited. It runs only in debug builds, ahead of the normal sign-out.
                    Auth.GoogleSignInApi.revokeAccess(mGoogleAuthApiClient);
                }

                // Stored before googleLogout because its asynchronous callback reports with
                // mParams.seqID.
                mParams = msdkLoginParams;
                googleLogout();
            } else {
                MSDKLog.d("[  " + msdkLoginParams.seqID + " ] don not connected when logout");
                // When this config is on, logout connects first. onConnected then takes the 117
                // branch when these params carry that method ID. When the config is off, success
                // is reported directly without signing out.
                if (IT.getConfig(MSDK_GOOGLE_LOGOUT_NEED_CONNECT, false)) {
                    MSDKLog.d("[  " + msdkLoginParams.seqID + " ] MSDKConfig.ini config to connect when logout");

                    mParams = msdkLoginParams;
                    connectGoogleApiClient();
                } else {
                    MSDKLog.d("[ " + msdkLoginParams.seqID + " ] logout success directly");
                    IT.onPluginRetCallback(MSDKPlatform.OBSERVER_LOGOUT,
                            new MSDKRet(117, 0), msdkLoginParams.seqID);
                }
            }

        } catch (Exception e) {
            MSDKLog.d("[ " + msdkLoginParams.seqID + " ] google sign out error : " + e.getMessage());
            IT.onPluginRetCallback(MSDKPlatform.OBSERVER_LOGOUT,
                    new MSDKRet(117, 3, 3,
                            "google sign out error : " + e.getMessage()), msdkLoginParams.seqID);
        }

        // Runs for every logout, including when sign-out only finishes later in the asynchronous
        // callback.
        IT.reportLog(MSDK_GOOGLE_LOGIN_REPORT_TYPE, msdkLoginParams.seqID, "{\"method\":\"logout\"}");
    }
}
