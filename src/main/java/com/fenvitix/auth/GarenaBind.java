/*
 * Drives account binding through the SDK's AccountManager and reports every outcome through
 * IT.onPluginRetCallback. startBinding creates the manager on first use and rejects a null token
 * or the "Guest" subchannel. It then picks guest binding when the token's login platform is 4, or
 * platform binding otherwise, records that choice in mBindType and asks for a binding token.
 * INTLGarenaBindListener turns the answer into either an auth plugin result or an error on
 * observer 101. onBindCompleted tells the manager how the recorded bind ended and resets
 * mBindType. Both fields live on the one shared instance, so a new bind overwrites the type of any
 * earlier pending one.
 */
package com.fenvitix.auth;

import androidx.annotation.NonNull;

import com.ixtefen.sdk.android.Callback;
import com.ixtefen.sdk.android.Result;
import com.ixtefen.sdk.android.login.AccountManager;
import com.ixtefen.sdk.android.login.listener.OnLoginListener;
import com.ixtefen.sdk.android.login.model.LoginSessionStatus;
import com.ixtefen.sdk.android.login.model.LoginToken;
import com.ixtefen.sdk.android.model.MSDKError;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.common.GarenaUtil;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.Arrays;

import org.json.JSONObject;

public final class GarenaBind {
    private @BindType
    int mBindType = BindType.UNDEFINED;
    /**
     * Created by the first startBinding call from the current activity and reused after that;
     * while it is null, onBindCompleted does nothing, not even reset mBindType.
     */
    private AccountManager mAccountManager;

    private GarenaBind() {
    }

    public static GarenaBind getInstance() {
        return GarenaBind.SingletonHolder.instance;
    }

    /**
     * Int constants for mBindType; UNDEFINED means no bind is pending.
     */
    @interface BindType {
        int UNDEFINED = 0;
        int GUEST_BINDING = 1;
        int PLATFORM_BINDING = 2;
    }

    /**
     * The instance is built when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static final GarenaBind instance = new GarenaBind();
    }

    /**
     * Guest binding calls onBindGuestSuccess (its listener only logs the session status) or
     * onBindGuestFailure. Platform binding calls onBindPlatformCompleted whatever isSuccess is.
     * Any other type only logs a warning.
     */
    public void onBindCompleted(boolean isSuccess) {
        INTLLog.i("onBindCompleted: isSuccess=" + isSuccess);
        if (null != this.mAccountManager) {
            switch (this.mBindType) {
                case BindType.GUEST_BINDING:
                    if (isSuccess) {
                        this.mAccountManager.onBindGuestSuccess(new OnLoginListener() {
                            @Override
                            public void onSessionStatusChanged(@NonNull final LoginSessionStatus loginSessionStatus, final MSDKError msdkError) {
                                INTLLog.i("LoginSessionStatus=" + loginSessionStatus + ", MSDKError=" + msdkError);
                            }
                        });
                    } else {
                        this.mAccountManager.onBindGuestFailure();
                    }
                    break;
                case BindType.PLATFORM_BINDING:
                    this.mAccountManager.onBindPlatformCompleted();
                    break;
                default:
                    INTLLog.w("onBindCompleted called with invalid mBindType=" + this.mBindType);
            }
            // Resetting means a second call for the same bind falls into the default branch and
            // only warns.
            this.mBindType = BindType.UNDEFINED;
        }
    }

    /**
     * base_params must be non-null, since even the catch reads its ids. Example: a token with
     * login platform 1 and subChannel "Facebook" takes the platform branch with platform id 3.
     */
    public void startBinding(INTLBaseParams base_params, LoginToken token, String subChannel) {
        if (mAccountManager == null) {
            mAccountManager = new AccountManager(INTLSDK.getActivity());
        }

        try {
            // The null-token check (code 10) runs before the Guest check (code 11), so a null
            // token with subChannel "Guest" reports 10.
            if (null == token) {
                IT.onPluginRetCallback(101, new INTLAuthResult(base_params.method_id_, 10, "garena loginToken is null", -1, "garena loginToken is null"), base_params.seq_id_);
            } else if ("Guest".equals(subChannel)) {
                IT.onPluginRetCallback(101, new INTLAuthResult(base_params.method_id_, 11, "can`t bind channel guest", 11, "can`t bind channel guest"), base_params.seq_id_);
            } else if (token.getLoginPlatform() == 4) {
                INTLLog.i("[ " + base_params.seq_id_ + " ] execute GGGetSessionForBind");
                // The type is set before the request so that a later onBindCompleted, such as the
                // listener's failure path, knows which manager callback to use.
                this.mBindType = BindType.GUEST_BINDING;
                this.mAccountManager.getGuestBindingTokenV2(GarenaUtil.getLoginPlatformByChannel(subChannel), new GarenaBind.INTLGarenaBindListener(base_params, this.mAccountManager, token));
            } else {
                INTLLog.i("[ " + base_params.seq_id_ + " ] execute GGGetSessionForAppPlatformBind");
                this.mBindType = BindType.PLATFORM_BINDING;
                this.mAccountManager.getPlatformBindingToken(GarenaUtil.getLoginPlatformByChannel(subChannel), new GarenaBind.INTLGarenaBindListener(base_params, this.mAccountManager, token));
            }
        } catch (Exception e) {
            e.printStackTrace();
            INTLLog.e("【" + base_params.seq_id_ + "】error happen, exception:" + e.getMessage());
            IT.onPluginRetCallback(101, new INTLAuthResult(base_params.method_id_, 1000, 1000, "catch excption : " + e.getMessage()), base_params.seq_id_);
        }
    }

    /**
     * Keeps the request's params for the seq and method ids of every report, and the original
     * token to decide is_bind_channel.
     */
    private static class INTLGarenaBindListener implements Callback<LoginToken> {
        final INTLBaseParams params;
        final LoginToken originalToken;
        final AccountManager accountManager;

        public INTLGarenaBindListener(INTLBaseParams base_params, AccountManager accountManager, LoginToken loginToken) {
            this.params = base_params;
            this.accountManager = accountManager;
            this.originalToken = loginToken;
        }

        /**
         * Clears the pending bind type through onBindCompleted before reporting. A null error is
         * reported with third code -1.
         */
        public void onFailure(MSDKError error) {
            GarenaBind.getInstance().onBindCompleted(false);
            if (null != error) {
                INTLLog.i("[ " + this.params.seq_id_ + " ] getPlatformBindingToken failed : ErrorMessage = " + error.getMessage() + ", ErrorCode = " + error.getCode() + ", StackTrace = " + Arrays.toString(error.getStackTrace()));
                IT.onPluginRetCallback(101, new INTLAuthResult(this.params.method_id_, 9999, "garena getPlatformBindingToken Error : " + error.getMessage(), error.getCode(), error.getMessage()), this.params.seq_id_);
            } else {
                IT.onPluginRetCallback(101, new INTLAuthResult(this.params.method_id_, 9999, "garena getPlatformBindingToken Error", -1, ""), this.params.seq_id_);
            }
        }

        @Override
        public void onResult(Result<LoginToken> result) {
            if (result.isSuccess()) {
                LoginToken bindedLoginToken = result.unwrap();
                this.onSuccess(bindedLoginToken);
            } else {
                MSDKError error = result.getErrorInfo();
                this.onFailure(error);
            }
        }

        /**
         * Unlike onFailure, this path does not call onBindCompleted, so mBindType stays as
         * startBinding set it.
         */
        public void onSuccess(LoginToken bindedLoginToken) {
            if (null == bindedLoginToken) {
                IT.onPluginRetCallback(101, new INTLAuthResult(this.params.method_id_, 3, "garena bind login token is null", 9999, "garena bind login token is null"), this.params.seq_id_);
            } else {
                // An unknown primary platform id gives an empty subChannel in extra_json.
                String subChannel = GarenaUtil.getSubChannelById(bindedLoginToken.getPrimaryPlatform());
                String openid = bindedLoginToken.getOpenId();
                String token = bindedLoginToken.getAccessToken();
                JSONObject jsonUsrData = new JSONObject();
                INTLBaseParams base_params = this.params;
                String seqID = base_params.seq_id_;
                int methodID = base_params.method_id_;

                try {
                    jsonUsrData.put("garena_sns_openid", openid);
                    jsonUsrData.put("garena_sns_token", token);
                    // A guest original platform (4) marks the result as a guest bind and adds
                    // guest_bind_version "v2". Any other platform marks it as a channel bind.
                    boolean isBindChannel = this.originalToken.getOriginalPlatform() != 4;
                    jsonUsrData.put("is_bind_channel", isBindChannel);
                    if (!isBindChannel) {
                        jsonUsrData.put("guest_bind_version", "v2");
                    }

                    INTLLog.i(this.params.toString());
                    // A success goes to the auth plugin observer rather than 101, with channel
                    // "Garena", channel id 10 and ret code 0. For example, extra_json becomes
                    // {"subChannel":"Facebook"}.
                    INTLAuthPluginResult plugin_result = new INTLAuthPluginResult(methodID);
                    plugin_result.channel_ = "Garena";
                    plugin_result.channelid_ = 10;
                    plugin_result.ret_code_ = 0;
                    plugin_result.ret_msg_ = IT.getRetMsg(0);
                    plugin_result.channel_openid_ = openid;
                    plugin_result.plugin_data_ = jsonUsrData.toString();
                    JSONObject json = new JSONObject();
                    json.put("subChannel", subChannel);
                    plugin_result.extra_json_ = json.toString();
                    INTLLog.i("[ " + seqID + " ] pluginResult = " + plugin_result);
                    IT.onPluginRetCallback(INTLAuth.OBSERVER_AUTH_PLUGIN, plugin_result, seqID);
                } catch (Exception e) {
                    e.printStackTrace();
                    INTLLog.e("[ " + seqID + " ] catch exception : " + e.getMessage());
                    IT.onPluginRetCallback(101, new INTLAuthResult(methodID, 1000, 1000, "catch excption : " + e.getMessage()), seqID);
                }
            }

        }
    }
}
