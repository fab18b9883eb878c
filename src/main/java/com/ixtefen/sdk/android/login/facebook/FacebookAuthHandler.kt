/*
 * Drives Facebook login for the FACEBOOK platform type. authorize logs the configured Graph API
 * version and hands off to FacebookAuthManager. The callback set on that manager in init turns a
 * returned access token into a server token exchange, or forwards a failure to this handler's
 * callback. Unauthorizing goes to a new FacebookUnAuthHandler.
 */
package com.ixtefen.sdk.android.login.facebook

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.facebook.FacebookSdk
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.facebook.api.FacebookLoginApi
import com.ixtefen.sdk.android.login.handler.ThirdPartyAuthHandler
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.model.PlatformType

internal class FacebookAuthHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller
) : ThirdPartyAuthHandler(activity) {

    override val platformType: Int = PlatformType.FACEBOOK

    /**
     * Built while this handler is constructed, so its activity-result launcher is registered then;
     * init sets its callback right after.
     */
    private val facebookAuthManager = FacebookAuthManager(activity, activityResultCaller)

    init {
        facebookAuthManager.setCallback {
            when (it) {
                is Result.Success -> {
                    // On success, the token's value goes to the server exchange, with this
                    // class's exchangeToken doing the call.
                    exchangeToken(it.data.token, ::exchangeToken)
                }
                is Result.Failure -> {
                    // The failure's error is passed on with a null cause message; with no callback
                    // set, it is dropped.
                    callback?.onResult(Result.Failure(it.error.withCauseMessage(null)))
                }
            }
        }
    }

    /**
     * Forwards the token, the spToken flag and the scenario's value to
     * FacebookLoginApi.exchangeFacebookToken and returns its Result unchanged.
     */
    private suspend fun exchangeToken(
        token: String,
        spToken: Boolean,
        scenario: LoginScenario
    ): Result<AuthTokenResponse> = FacebookLoginApi.exchangeFacebookToken(
        token,
        spToken,
        scenario.value
    )

    override fun authorize(loginParams: LoginParams) {
        Logger.i("FB graph api version: ${FacebookSdk.getGraphApiVersion()}")
        facebookAuthManager.login(loginParams)
    }

    override suspend fun unAuthorize(): Boolean {
        // A new FacebookUnAuthHandler is made on each call, and its Boolean is returned as is.
        return FacebookUnAuthHandler().unAuthorize()
    }

}
