/*
 * Handles login, auto login, logout and related queries for the Garena channel on top of the SDK's
 * AccountManager. Requests arrive as INTLBaseParams whose extra JSON carries the subChannel. login
 * either restores the last session when its platform matches the requested sub channel, starts a
 * binding through GarenaBind, or opens a new session whose status changes reach
 * INTLGarenaAuthListener. The restore callback and the listener both lead to notifyLoginResult,
 * which turns the last login token into an INTLAuthPluginResult sent under
 * INTLAuth.OBSERVER_AUTH_PLUGIN. Failures go out as INTLAuthResult objects through
 * IT.onPluginRetCallback with 101 and the request's seq id.
 */
package com.fenvitix.auth;

import androidx.annotation.NonNull;

import com.ixtefen.sdk.android.Callback;
import com.ixtefen.sdk.android.Result;
import com.ixtefen.sdk.android.login.AccountManager;
import com.ixtefen.sdk.android.login.listener.OnLoginListener;
import com.ixtefen.sdk.android.login.model.LoginSessionStatus;
import com.ixtefen.sdk.android.login.model.LoginToken;
import com.ixtefen.sdk.android.model.CommonError;
import com.ixtefen.sdk.android.model.MSDKError;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.common.GarenaUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.auth.AutoLoginInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.Arrays;

import org.json.JSONObject;

public class GarenaAuth implements AuthInterface, AutoLoginInterface {

    /**
     * Completion handler for restoreLogin: on success it reads the token again from
     * AccountManager.getLastLoginRecord rather than from the result string, and it reports only
     * failures itself, since notifyLoginResult does the success reporting.
     */
    private static class INTLGarenaAuthCallback implements Callback<String> {
        private INTLBaseParams params;

        public INTLGarenaAuthCallback(INTLBaseParams params) {
            this.params = params;
        }

        @Override
        public void onResult(Result<String> result) {
            boolean isSuccess = false;
            INTLAuthResult ret = null;
            if (result != null) {
                if (result.isSuccess()) {
                    isSuccess = true;
                    INTLLog.i("[ " + params.seq_id_ + " ] INTLGarenaAuthCallback: Success");
                    String subChannel = IT.getJsonString(params.extra_json_, "subChannel");
                    notifyLoginResult(params.seq_id_, params.method_id_, subChannel, AccountManager.getLastLoginRecord());
                } else {
                    // A cancellation gets status 2 and every other SDK error 9999, both carrying
                    // the SDK's own code and message; a null result is reported with 9999 and code
                    // 19.
                    MSDKError error = result.getErrorInfo();
                    INTLLog.i("[ " + params.seq_id_ + " ] garenaResult: ErrorMessage = " + error.getMessage() + ", ErrorCode = " + error.getCode() + ", StackTrace = " + Arrays.toString(error.getStackTrace()));
                    // something wrong
                    if (error.getCode() == CommonError.USER_CANCELLED.getCode()) {
                        ret = new INTLAuthResult(params.method_id_, 2, error.getCode(), error.getMessage());
                    } else {
                        ret = new INTLAuthResult(params.method_id_, 9999, error.getCode(), error.getMessage());
                    }
                }
            } else {
                INTLLog.e("[ " + params.seq_id_ + " ] INTLGarenaAuthCallback garenaResult is null");
                ret = new INTLAuthResult(params.method_id_, 9999, 19, " garenaResult is null");
            }

            // On success ret stays null and the report has already gone out through
            // notifyLoginResult, so only the failure paths send it here.
            if (!isSuccess) {
                IT.onPluginRetCallback(101, ret, params.seq_id_);
            }
        }
    }

    /**
     * Per-request listener for accountManager.login; params is kept so every report carries the
     * request's method id and seq id, and handleSession is protected so a subclass can change what
     * a valid token leads to.
     */
    private static class INTLGarenaAuthListener implements OnLoginListener {
        protected INTLBaseParams params;

        public INTLGarenaAuthListener(INTLBaseParams params) {
            this.params = params;
        }

        /**
         * Returns true only when processing may continue. A null status is reported here. OPENING
         * returns false without a callback because a later status change follows. Errors are
         * reported by onSessionStatusChanged, which tells a cancel from other failures.
         */
        protected boolean checkSession(LoginSessionStatus status, MSDKError error) {
            if (status == null) {
                IT.onPluginRetCallback(101, new INTLAuthResult(params.method_id_, 3, "garena session status is null", 9999, "garena session status is null"), params.seq_id_);
                return false;
            }

            if (status == LoginSessionStatus.OPENING) {
                INTLLog.i("[ " + params.seq_id_ + " ] opening new session");
                return false;
            }

            return true;
        }
        protected void handleSession(LoginToken advancedToken, String subChannel) {
            notifyLoginResult(params.seq_id_, params.method_id_, subChannel, advancedToken);
        }

        @Override
        public void onSessionStatusChanged(LoginSessionStatus status, MSDKError error) {
            if (!checkSession(status, error)) {
                return;
            }

            // TOKEN_AVAILABLE is the only success status; the token comes from the last login
            // record, and a null record is reported as a 9999 failure instead of reaching
            // notifyLoginResult, whose token parameter is marked non-null.
            if (status == LoginSessionStatus.TOKEN_AVAILABLE) {
                INTLLog.i("[ " + params.seq_id_ + " ] session token is available");
                String subChannel = IT.getJsonString(params.extra_json_, "subChannel");
                LoginToken loginToken = AccountManager.getLastLoginRecord();

                if (loginToken == null) {
                    INTLLog.e("[ " + params.seq_id_ + " ] loginToken is null when session is TOKEN_AVAILABLE");
                    IT.onPluginRetCallback(
                            101,
                            new INTLAuthResult(params.method_id_, 9999,
                                    "loginToken is null", 9999, "garena login token is null"),
                            params.seq_id_);
                } else {
                    // success
                    handleSession(loginToken, subChannel);
                }

            } else if (error != null && error.getCode() == CommonError.USER_CANCELLED.getCode()) {
                // A cancel error is reported with status 2 whatever the session status was, and
                // the status name is kept in the text.
                INTLLog.e("[ " + params.seq_id_ + " ] login canceled : " + status.name() + ", " + error.getCode());
                IT.onPluginRetCallback(
                        101,
                        new INTLAuthResult(params.method_id_, 2,
                                "garena session login canceled " + status.name(), error.getCode(), error.getMessage()),
                        params.seq_id_);
            } else {
                // A status such as CREATED or CLOSED may come without an error: -1 and an empty text.
                int errorCode = error == null ? -1 : error.getCode();
                INTLLog.e("[ " + params.seq_id_ + " ] login failed : " + status.name() + ", " + errorCode);
                IT.onPluginRetCallback(
                        101,
                        new INTLAuthResult(params.method_id_, 9999,
                                "garena session status error " + status.name(), errorCode, error == null ? "" : error.getMessage()),
                        params.seq_id_);
            }

            // Only logs; it runs after every branch above, including the failure reports, and
            // sends nothing more.
            if (AccountManager.isLoggedIn()) {
                INTLLog.i("[ " + params.seq_id_ + " ] garena login success");
            }
        }
    }

    private final String GARENA_LOGIN_REPORT_TYPE = "GarenaLogin";

    /**
     * One manager per GarenaAuth, bound to the activity that INTLSDK.getActivity returns at
     * construction; login, restoreLogin and logout go through it, while the last login record is
     * read through the static AccountManager.getLastLoginRecord.
     */
    private final AccountManager accountManager;

    /**
     * GarenaUtil is initialized with the seq id first, then the AccountManager is built.
     */
    public GarenaAuth(String p_seq_id) {
        INTLLog.i("[ " + p_seq_id + "]  Garena Login initialize start ");
        GarenaUtil.initialize(p_seq_id);
        accountManager = new AccountManager(INTLSDK.getActivity());
    }

    /**
     * Builds the success result: channel Garena, channel id 10, return code 0 with the text
     * IT.getRetMsg gives for it, and the token's open id. plugin_data_ holds the access token and
     * uid only for method ids 101 and 102 and is an empty JSON object for any other. extra_json_
     * gets subChannel, and JSONObject drops that key if the value is null.
     */
    private static void notifyLoginResult(String p_seq_id, int method_id, String subChannel, @NonNull LoginToken token) {
        INTLLog.i("[ " + p_seq_id + "] notifyLoginResult ");
        boolean needLoginAuto = false;
        INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(method_id);

        pluginResult.channel_ = "Garena";
        pluginResult.channelid_ = 10;
        pluginResult.ret_code_ = 0;
        pluginResult.ret_msg_ = IT.getRetMsg(pluginResult.ret_code_);
        pluginResult.channel_openid_ = token.getOpenId();

        try {
            JSONObject pluginDataJson = new JSONObject();

            if (method_id == 102 || method_id == 101) {
                pluginDataJson.put("token", token.getAccessToken());
                pluginDataJson.put("uid", token.getOpenId());
            }

            pluginResult.plugin_data_ = pluginDataJson.toString();

            JSONObject extraDataJson = new JSONObject();
            extraDataJson.put("subChannel", subChannel);
            if (method_id == 101) {
                INTLAuthResult loginRet = INTLAuth.getAuthResult();
                if (loginRet != null && EmptyUtils.isNonEmpty(loginRet.channel_info_)) {
                    INTLLog.i("cur loginRet.channelInfo is set, garena return uid : " + token.getOpenId());
                    try {
                        // auto login only when the previous channel info holds the same token and uid
                        JSONObject channelJson = new JSONObject(loginRet.channel_info_);
                        String old_access_token = channelJson.optString("token");
                        String old_open_id = channelJson.optString("uid");
                        // Example: a previous channel_info_ of {"token":"abc","uid":"42"} with a
                        // new token whose access token is abc and open id is 42 gives
                        // autoLoginFlags true; a different uid, a missing key (optString yields an
                        // empty string) or unparsable channel info leave it false.
                        if (EmptyUtils.isNonEmpty(old_access_token)
                                && EmptyUtils.isNonEmpty(old_open_id)
                                && old_access_token.equals(token.getAccessToken())
                                && old_open_id.equals(token.getOpenId())) {
                            needLoginAuto = true;
                        }
                    }catch (Exception e) {
                        INTLLog.e("get channel info catch exception : " + e.getMessage());
                    }
                }else{
                    INTLLog.e("loginRet is null or channelInfo is empty");
                }
                // Written for every 101 request, and it stays false whenever loginRet is null or
                // its channel info is empty.
                extraDataJson.put("autoLoginFlags", needLoginAuto);
            }
            pluginResult.extra_json_ = extraDataJson.toString();

        } catch (Exception e) {
            // Any exception while building the JSON is reported as a 1000 failure, and the return
            // stops the success result from being sent.
            INTLLog.e("[ " + p_seq_id + " ] catch exception : " + e.getMessage());
            IT.onPluginRetCallback(
                    101,
                    new INTLAuthResult(method_id, 1000, 1000, "catch excption : " + e.getMessage()),
                    p_seq_id);
            return;
        }

        INTLLog.i("[ " + p_seq_id + " ] pluginResult = " + pluginResult);
        // Success goes out under OBSERVER_AUTH_PLUGIN, not the 101 used for the failure reports.
        IT.onPluginRetCallback(INTLAuth.OBSERVER_AUTH_PLUGIN, pluginResult, p_seq_id);
    }

    /**
     * Unlike login, this never restores a session or compares platforms: it needs a last login
     * record and a non-empty subChannel, reports status 10 if either is missing, and then opens a
     * session for the platform GarenaUtil maps subChannel to.
     */
    @Override
    public void autoLogin(INTLBaseParams params, String permissions) {
        String subChannel = IT.getJsonString(params.extra_json_, "subChannel");
        INTLLog.i("[ " + params.seq_id_ + " ] loginType : " + params.method_id_ + ", subChannel : " + subChannel
                + ", login with permissions : " + permissions + ", extra : " + params.extra_json_);

        LoginToken lastLoginToken = AccountManager.getLastLoginRecord();
        if (lastLoginToken == null) {
            INTLLog.e("[ " + params.seq_id_ + " ] can not get last garena session");
            IT.onPluginRetCallback(101, new INTLAuthResult(params.method_id_, 10, 10,
                    "can not get last garena session"), params.seq_id_);
            return;
        }

        if (EmptyUtils.isEmpty(subChannel)) {
            INTLLog.e("[ " + params.seq_id_ + " ] subChannel is empty");
            IT.onPluginRetCallback(101, new INTLAuthResult(params.method_id_, 10, 10,
                    "subChannel is empty"), params.seq_id_);
            return;
        }

        accountManager.login(GarenaUtil.getLoginPlatformByChannel(subChannel), new INTLGarenaAuthListener(params));
    }

    @Override
    public int getAuthOverTime() {
        INTLLog.i("getAuthOverTime from channel Garena");
        // Returns INTLAuth.getPluginAuthOverTime for the two listed package names, with 45 as the
        // second argument.
        return INTLAuth.getPluginAuthOverTime("com.ixtefen.gas,com.ixtefen.gaslite", 45);
    }

    /**
     * True only for method ids 102 and 103, 103 being the id login sends to binding; every other
     * id gives false.
     */
    public boolean isSetNoNeedLogoutBeforeAction(int method_id, String p_seq_id) {
        INTLLog.i("[ " + p_seq_id + " ] isSetNoNeedLogoutBeforeAction for methodID : " + method_id);
        if (102 == method_id
            || 103 == method_id) {
            return true;
        }
        return false;
    }

    /**
     * A last record whose platform equals the one mapped from subChannel is reused through
     * restoreLogin, or rejected with 11 for a bind request. Otherwise a known sub channel starts a
     * binding or a fresh login, and an unknown one is reported with 11. Example: a last record
     * made with Google and a request for Facebook with method id 101 skip the reuse branch and
     * reach accountManager.login for Facebook.
     */
    @Override
    public void login(INTLBaseParams params, String permissions) {
        String subChannel = IT.getJsonString(params.extra_json_, "subChannel");
        INTLLog.i("[ " + params.seq_id_ + " ] loginType = " + params.method_id_ + ", subChannel = " + subChannel
                + ", login with permissions = " + permissions + ", extra = " + params.extra_json_);

        LoginToken lastLoginToken = AccountManager.getLastLoginRecord();
        if (lastLoginToken != null) {
            int lastLoginChannel = lastLoginToken.getLoginPlatform();
            if (lastLoginChannel == GarenaUtil.getLoginPlatformByChannel(subChannel)) {
                // same as subChannel of last session, no need to create new session
                INTLLog.i("[ " + params.seq_id_ + " ] subChannel is same as last session, no need to create new session");
                // binding to the sub channel of the current session is rejected
                if (params.method_id_ == 103) {
                    INTLLog.i("[ " + params.seq_id_ + " ] sub channel is same as last session!");
                    IT.onPluginRetCallback(101, new INTLAuthResult(params.method_id_, 11, "sub channel: " + subChannel + " is same as current login session!", CommonError.INVALID_PARAMETERS.getCode(), "sub channel: " + subChannel + " is same as current login session!"), params.seq_id_);
                    return;
                } else {
                    accountManager.restoreLogin(new INTLGarenaAuthCallback(params));
                    return;
                }
            }
        } else {
            // A missing record is only logged as a warning; the request goes on to the switch, so
            // a bind request then passes a null lastLoginToken to GarenaBind.
            INTLLog.w("[ " + params.seq_id_ + " ] getLastLoginRecord return null");
        }

        // Only these five sub channels lead on; bind requests go to GarenaBind.startBinding
        // instead of opening a session.
        switch (subChannel) {
            case "Guest":
            case "Facebook":
            case "Google":
            case "Line":
            case "Garena":
                if (params.method_id_ == 103) {
                    GarenaBind.getInstance().startBinding(params, lastLoginToken, subChannel);
                } else {
                    accountManager.login(GarenaUtil.getLoginPlatformByChannel(subChannel), new INTLGarenaAuthListener(params));
                }
                break;
            default: {
                INTLLog.e("[ " + params.seq_id_ + " ] unknown sub channel " + subChannel);
                IT.onPluginRetCallback(101, new INTLAuthResult(params.method_id_, 11, "unknown sub channel " + subChannel, 11, "unknown sub channel " + subChannel), params.seq_id_);
                return;
            }
        }
    }

    /**
     * Reports INTLResult(107, 0) under OBSERVER_LOGOUT once the account manager calls back,
     * logging its result without using it to choose the report.
     */
    @Override
    public void logout(INTLBaseParams params) {
        String subChannel = IT.getJsonString(params.extra_json_, "subChannel");
        INTLLog.i("[ " + params.seq_id_ + " ] loginType : " + params.method_id_ + ", subChannel : " + subChannel + ", extraJson : " + params.extra_json_);

        accountManager.logout(result -> {
            INTLLog.i("[ " + params.seq_id_ + " ] Garena logout " + result + " subChannel: " + params.channel_);
            IT.onPluginRetCallback(INTLAuth.OBSERVER_LOGOUT, new INTLResult(107, 0), params.seq_id_);
        });
    }
}
