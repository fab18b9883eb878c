/*
 * Refreshes a login by exchanging the Facebook SDK's current access token for an AuthToken from
 * the OAuth server. refreshToken first asks the SDK to extend the token when shouldRefresh holds,
 * then passes the token it gets back to exchangeToken. Otherwise it passes the current token on
 * unchanged. exchangeToken does the network call on the IO dispatcher and reports back through the
 * callback from a coroutine on the main dispatcher. A failed SDK refresh, and some exchange
 * errors, clear the SDK's current token.
 */
package com.ixtefen.sdk.android.login.facebook

import com.facebook.AccessToken
import com.facebook.FacebookException
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.flatFailure
import com.ixtefen.sdk.android.flatSuccess
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.facebook.api.FacebookLoginApi
import com.ixtefen.sdk.android.login.handler.LoginTokenRefresher
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginSession
import com.ixtefen.sdk.android.login.model.toAuthToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

/**
 * Due for the Facebook SDK's refresh once expired or a day after the last refresh: the token is
 * then extended before it is exchanged.
 */
internal fun AccessToken.shouldRefresh(): Boolean =
    isExpired || System.currentTimeMillis() - lastRefresh.time >= TimeUnit.DAYS.toMillis(1)

internal class FacebookTokenRefresher(coroutineScope: CoroutineScope) : LoginTokenRefresher, CoroutineScope by coroutineScope {

    // A null token fails at once with ACCESS_TOKEN_INVALID_GRANT on the caller's thread, and no
    // coroutine is launched.
    private fun exchangeToken(token: AccessToken?, params: LoginParams, callback: Callback<AuthToken>) {
        if (token == null) {
            val error = LoginError.ACCESS_TOKEN_INVALID_GRANT.withCauseMessage(null)
            return callback.onResult(Result.Failure(error))
        }
        // Main.immediate runs without a dispatch when the caller is already on the main thread;
        // after withContext returns, the result and callback are handled back on main.
        launch(Dispatchers.Main.immediate) {
            val result =
                withContext(MSDKDispatchers.IO) {
                    val scenario = LoginScenario.from(params)
                    FacebookLoginApi.exchangeFacebookToken(
                        userToken = token.token,
                        grant = true,
                        scenario = scenario.value
                    )
                }
            if (result is Result.Failure) {
                val error = result.error.withCauseMessage(null)
                return@launch callback.onResult(Result.Failure(error))
            }
            (result as Result.Success).data
                .toAuthToken(3, LoginError.ACCESS_TOKEN_EXCHANGE_FAILED)
                .flatSuccess {
                    // Stamps the inspect time in whole seconds, truncating, so 5,500 ms gives 5.
                    it.lastInspectTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                    callback.onResult(Result.Success(it))
                }
                .flatFailure {
                    // Clearing the SDK token for these three errors means the next refreshToken
                    // finds no token and fails with ACCESS_TOKEN_INVALID_GRANT; any other error
                    // keeps the token so a later call can retry the exchange.
                    when (it) {
                        LoginError.ACCESS_TOKEN_INVALID_GRANT,
                        LoginError.INVALID_LOGIN_STATUS,
                        LoginError.INVALID_TOKEN -> {
                            AccessToken.setCurrentAccessToken(null)
                        }
                        else -> {
                            //keep original access token
                        }
                    }
                    val error = it.withCauseMessage(null)
                    callback.onResult(Result.Failure(error))
                }
        }
    }

    override fun refreshToken(
        session: LoginSession,
        loginParams: LoginParams,
        callback: Callback<AuthToken>
    ) {
        val accessToken = AccessToken.getCurrentAccessToken()
        // A null token skips the SDK refresh and goes straight to exchangeToken, which fails it.
        if (accessToken != null && accessToken.shouldRefresh()) {
            AccessToken.refreshCurrentAccessTokenAsync(object : AccessToken.AccessTokenRefreshCallback {
                override fun OnTokenRefreshed(accessToken: AccessToken?) {
                    Logger.d("facebook token refreshed")
                    exchangeToken(accessToken, loginParams, callback)
                }

                override fun OnTokenRefreshFailed(exception: FacebookException?) {
                    Logger.d("facebook token refresh failed:${exception?.message ?: ""}")
                    // The token is cleared before the failure is reported, so later calls do not
                    // retry with it.
                    AccessToken.setCurrentAccessToken(null)
                    val error = LoginError.REFRESH_TOKEN_FAILED.withCauseMessage(null)
                    callback.onResult(Result.Failure(error))
                }
            })
        } else {
            exchangeToken(accessToken, loginParams, callback)
        }
    }
}
