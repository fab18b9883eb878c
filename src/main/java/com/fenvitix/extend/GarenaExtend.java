/*
 * Bridges extension calls to the Garena account SDK. Each public method takes a JSON parameter
 * string and a sequence ID used to tag logs, and always returns null. The binding-info and
 * guest-reset methods report their outcome asynchronously through IT.onPluginRetCallback with code
 * 1301, while onBindCompleted only forwards its flag to GarenaBind. The constructor must run
 * first, because it initializes GarenaUtil and builds the shared AccountManager from the current
 * activity.
 */
package com.fenvitix.extend;

import androidx.annotation.NonNull;

import com.ixtefen.sdk.android.bind.listener.OnBindPlatformInfoListener;
import com.ixtefen.sdk.android.bind.model.BoundedAccount;
import com.ixtefen.sdk.android.login.AccountManager;
import com.ixtefen.sdk.android.login.model.LoginToken;
import com.ixtefen.sdk.android.model.MSDKError;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.extend.INTLExtendResult;
import com.fenvitix.auth.GarenaBind;
import com.fenvitix.common.GarenaPlatformAccountBindingInfo;
import com.fenvitix.common.GarenaUtil;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GarenaExtend {

    /**
     * Built once from the activity available at construction and used by both
     * requestPlatformBindingInfo and resetGuest.
     */
    private final AccountManager accountManager;

    public GarenaExtend (String seqID) {
        INTLLog.i("[ " + seqID + "] Garena Extend initialize");
        GarenaUtil.initialize(seqID);
        accountManager  = new AccountManager(INTLSDK.getActivity());
    }

    public String onBindCompleted(String paramsJsonStr, final String seqID ){
        INTLLog.i("[" + seqID + "] begin onBindCompleted " + paramsJsonStr);
        try
        {
            // Malformed JSON or a missing boolean isSuccess lands in the catch below, so
            // GarenaBind is never notified.
            JSONObject paramsJson = new JSONObject(paramsJsonStr);
            boolean isSuccess = paramsJson.getBoolean("isSuccess");
            GarenaBind.getInstance().onBindCompleted(isSuccess);
        }
        catch(Exception e)
        {
            INTLLog.w("Parse paramsJson error: " + e.getMessage());
        }
        return null;
    }

    public String requestPlatformBindingInfo(String paramsJsonStr, final String seqID ) {
        INTLLog.i("[" + seqID + "] begin requestPlatformBindingInfo " + paramsJsonStr);
        LoginToken loginToken =  AccountManager.getLastLoginRecord();
        // Without a stored session, result code 10 is sent and the platform is never queried. The
        // token is also captured by the listener below to report the primary platform.
        if(loginToken == null || loginToken.getAccessToken().isEmpty()) {
            INTLLog.w("[ " + seqID + "] requestPlatformBindingInfo fail to get garena session ");

            IT.onPluginRetCallback(1301, new INTLExtendResult(1301, 10,
                    "Garena", "requestPlatformBindingInfo"), seqID);
            return null;
        }

        accountManager.getPlatformBindingInfo(new OnBindPlatformInfoListener() {
            @Override
            public void onSuccess(@NonNull List<BoundedAccount> boundedAccounts, @NonNull List<Integer> availablePlatforms) {
                INTLLog.i("[" + seqID + "] getPlatformBindingInfo onSuccess returned [boundedAccounts]" +
                        boundedAccounts + " [availablePlatforms]" + availablePlatforms);
                INTLExtendResult res = new INTLExtendResult(1301,  0,
                        "Garena", "requestPlatformBindingInfo");
                try {
                    // If building the JSON fails, the callback below still fires with code 0, but
                    // ret_msg_ stays unset.
                    GarenaPlatformAccountBindingInfo gameBind = new GarenaPlatformAccountBindingInfo(boundedAccounts, availablePlatforms);
                    // The token's numeric primary platform is mapped to a sub-channel name through
                    // GarenaUtil.
                    gameBind.primary_platform = GarenaUtil.getSubChannelById(loginToken.getPrimaryPlatform());
                    res.ret_msg_ = gameBind.toJSONString();
                } catch (JSONException e) {
                    INTLLog.e("GarenaExtend JSONException");
                }
                IT.onPluginRetCallback(1301, res, seqID);
            }

            @Override
            public void onFailure(@NonNull MSDKError msdkError) {
                INTLLog.i("[" + seqID + "] getPlatformBindingInfo onFailure returned[MSDKError]" + msdkError);

                // SDK failures are reported as code 9999, with the SDK's own code and messages
                // copied into the third-party fields.
                INTLExtendResult res = new INTLExtendResult(1301,  9999,
                        "Garena", "requestPlatformBindingInfo");
                res.ret_msg_ = msdkError.getMessage();
                res.third_code_ = msdkError.getCode();
                res.third_msg_ = msdkError.getLocalizedMessage();
                IT.onPluginRetCallback(1301, res, seqID);

            }
        });
        return null;
    }

    public String resetGuest(String paramsJsonStr, final String seqID) {

        // The current activity is checked again rather than relying on the one used at
        // construction. When it is absent, no deletion happens and code 17 is reported.
        if (INTLSDK.getActivity() != null) {
            accountManager.deleteGuest();
            INTLLog.i("[ " +seqID + "] resetGuest");
            IT.onPluginRetCallback(1301, new INTLExtendResult(1301, 0,
                    "Garena", "resetGuest"), seqID);
        } else {
            INTLLog.e("[ " + seqID + "] must execute INTLlatform.initialize() first !!!");
            IT.onPluginRetCallback(1301, new INTLExtendResult(1301, 17,
                    "Garena", "resetGuest"), seqID);
        }
        return null;
    }
}
