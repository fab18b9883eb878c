/*
 * Exchanges a third-party user token for the SDK's own auth token and reports the outcome to the
 * callback. exchangeToken checks the token and login params first, then launches a coroutine that
 * shows a loading dialog, runs the caller's exchange block on the IO dispatcher and converts its
 * response with toAuthToken. Certain conversion errors trigger unAuthorize before the result is
 * delivered. Each path that shows the dialog dismisses it before calling the callback.
 */
package com.ixtefen.sdk.android.login.handler

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.orGlobal
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.toAuthToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.widget.LoadingDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal abstract class ThirdPartyAuthHandler(activity: Activity) : LoginAuthHandler(activity), LoginUnAuthHandler {

    /**
     * Tags log lines and is passed to toAuthToken, so each subclass identifies its own platform.
     */
    abstract val platformType : Int

    @Suppress("MemberVisibilityCanBePrivate")
    protected val coroutineScope = getLifecycleScope(activity)

    /**
     * Lazy, so the dialog is only built when an exchange actually reaches the coroutine.
     */
    protected open val loadingDialog by lazy { LoadingDialog(activity) }

    fun exchangeToken(
        userToken : String?,
        exchangeTokenBlock: suspend (token: String, grant: Boolean, scenario: LoginScenario) -> Result<AuthTokenResponse>
    ) {
        Logger.d("Starting Token Exchange for type $platformType")
        // A null or empty token fails at once, before any coroutine or dialog is started.
        if (userToken.isNullOrEmpty()) {
            callback?.onResult(Result.Failure(LoginError.INVALID_TOKEN.withCauseMessage(null)))
            return
        }
        // Without login params there is no scenario to exchange for: it fails so the proxy ends.
        val loginParams: LoginParams = loginParams ?: run {
            callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage("login params are missing")))
            return
        }

        // Main.immediate runs the start inline when already on the main thread, so the dialog
        // appears without an extra dispatch.
        coroutineScope.orGlobal().launch(Dispatchers.Main.immediate) {

            val scenario = LoginScenario.from(loginParams)

            // Only the NORMAL scenario asks for a grant; every other scenario passes false.
            val grant = scenario == LoginScenario.NORMAL
            
            loadingDialog.showSafely()
            val result = withContext(MSDKDispatchers.IO) {
                Logger.d("Type $platformType login exchange token")
                exchangeTokenBlock(userToken, grant, scenario)
            }
            // The dialog is dismissed before the callback on this early exit.
            if (result is Result.Failure) {
                loadingDialog.dismiss()
                callback?.onResult(Result.Failure(result.error.withCauseMessage(null)))
                return@launch
            }

            // Reached only when the result is not a Failure.
            val tokenResult = (result as Result.Success<AuthTokenResponse>).data.toAuthToken(platformType, LoginError.ACCESS_TOKEN_EXCHANGE_FAILED).also {
                // Invalid grants or login states clear the third-party session
                when ((it as? Result.Failure)?.error) {
                    LoginError.ACCESS_TOKEN_INVALID_GRANT, LoginError.INVALID_LOGIN_STATUS, LoginError.INVALID_TOKEN -> {
                        // The session is cleared before the dialog closes and the callback fires,
                        // so the caller sees the error only after unAuthorize finishes.
                        withContext(MSDKDispatchers.IO) {
                            unAuthorize()
                        }
                    }
                    else -> Unit
                }
            }

            loadingDialog.dismiss()
            callback?.onResult(tokenResult)
        }
    }
}
