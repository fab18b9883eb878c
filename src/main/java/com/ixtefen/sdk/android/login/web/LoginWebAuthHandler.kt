/*
 * Base for web-based login. authorize launches an activity class chosen by the subclass, passing
 * the login params and a WebAuthConfig that the subclass builds. The registered launcher converts
 * the returned ActivityResult with LoginWebAuthActivity.handleActivityResult and passes it to
 * callback. The companion turns a redirect URI into a token in three steps: read the code query
 * parameter, exchange it on the IO dispatcher, then convert the response using appId. Each failing
 * step returns its error as Result.Failure and stops the chain.
 */
package com.ixtefen.sdk.android.login.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.toAuthToken
import com.ixtefen.sdk.android.login.web.api.LoginWebApi
import com.ixtefen.sdk.android.login.web.model.WebAuthConfig
import com.ixtefen.sdk.android.login.web.ui.LoginWebAuthActivity
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.PlatformType
import kotlinx.coroutines.withContext
import kotlin.reflect.KClass

internal abstract class LoginWebAuthHandler(
    private val activity: Activity,
    private val targetActivityClass: KClass<out Activity>,
    activityResultCaller: ActivityResultCaller
) : LoginAuthHandler(activity) {

    /**
     * Registered while the handler is constructed, because AndroidX requires registration before
     * the caller reaches STARTED. If callback is null, the result is dropped.
     */
    private val webActivityResultLauncher = activityResultCaller.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        callback?.onResult(LoginWebAuthActivity.handleActivityResult(result))
    }

    override fun authorize(loginParams: LoginParams) {
        Logger.d("Start ${PlatformType.getName(loginParams.platformType)} login")

        val activityIntent = Intent(activity, targetActivityClass.java)
        activityIntent.putExtra("EXTRA_LOGIN_PARAMS_KEY", loginParams)
        // The config is rebuilt from the params on every authorize call.
        activityIntent.putExtra("EXTRA_AUTH_CONFIG_KEY", createWebAuthConfig(loginParams))

        webActivityResultLauncher.launch(activityIntent)
    }

    protected abstract fun createWebAuthConfig(loginParams: LoginParams): WebAuthConfig

    companion object {

        suspend fun handleRedirectUri(
            redirectUri: String, appId: Int
        ): Result<AuthToken> {
            val result = parseRedirectUrl(redirectUri, key = "code")
            // The error is rewrapped so the String-typed parse result fits the AuthToken return
            // type.
            if (result is Result.Failure) return Result.Failure(error = result.error)
            val apiResult = withContext(MSDKDispatchers.IO) {
                // The cast holds because a Failure has already returned above.
                LoginWebApi.exchangeTokenByCode(code = (result as Result.Success).data)
            }
            if (apiResult is Result.Failure) return Result.Failure(error = apiResult.error)
            // The appId and ACCESS_TOKEN_EXCHANGE_FAILED are handed to toAuthToken, which produces
            // the final Result.
            return (apiResult as Result.Success).data.toAuthToken(appId, LoginError.ACCESS_TOKEN_EXCHANGE_FAILED)
        }

        private fun parseRedirectUrl(url: String, key: String): Result<String> {
            // Any exception thrown by Uri.parse becomes INVALID_PARAMETERS with a cause message.
            val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return Result.Failure(
                CommonError.INVALID_PARAMETERS.withCauseMessage("Redirect url parse failed")
            )

            // parse auth code
            uri.getQueryParameter(key)?.takeIf { it.length > 0 }?.let { code ->
                Logger.d("parseAuthorizeUrl success")
                // For example, "...?code=abc" gives Success("abc"). An empty "code=" fails the
                // length check and falls through to the error parsing.
                return Result.Success(code)
            }

            // parse error
            Logger.w("parseAuthorizeUrl failed", false)
            // Only error=access_denied maps to USER_BANNED. Every other error value, or no error
            // parameter at all, ends in INVALID_PARAMETERS.
            uri.getQueryParameter("error")?.takeIf { it.length > 0 }?.let { error ->
                if (error == "access_denied") return Result.Failure(LoginError.USER_BANNED)
            }

            return Result.Failure(CommonError.INVALID_PARAMETERS)
        }
    }
}
