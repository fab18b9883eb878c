/*
 * Refreshes a login session's auth token without blocking the caller. Sessions with no token or no
 * refresh token are rejected at once. Otherwise LoginApi is called on the IO dispatcher, the
 * response is converted with toAuthToken, and the inspection time is stamped on the result. Each
 * path shown ends in one callback.onResult call, unless the scope is cancelled first.
 */
package com.ixtefen.sdk.android.login.handler

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.login.api.LoginApi
import com.ixtefen.sdk.android.login.api.LoginError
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
 * Coroutines started here run in the supplied scope, so cancelling that scope drops an in-flight
 * refresh and its callback never fires.
 */
internal class DefaultLoginTokenRefresher(coroutineScope: CoroutineScope) :
    LoginTokenRefresher,
    CoroutineScope by coroutineScope {

    override fun refreshToken(
        session: LoginSession,
        loginParams: LoginParams,
        callback: Callback<AuthToken>,
    ) {
        val accessToken = session.token
        // A missing token fails synchronously on the caller's thread, before any coroutine starts.
        if (accessToken == null) {
            callback.onResult(Result.Failure(LoginError.REFRESH_TOKEN_FAILED.withCauseMessage(null)))
            return
        }
        val refreshToken = accessToken.refreshToken
        // Both null and empty refresh tokens are rejected here, so the API is only called with a
        // non-empty value.
        if (refreshToken.isNullOrEmpty()) {
            callback.onResult(
                Result.Failure(
                    LoginError.REFRESH_TOKEN_FAILED.withCauseMessage("Refresh token is empty or expired")
                        .withCauseMessage(null)
                )
            )
            return
        }
        // Main.immediate starts the block straight away when already on the main thread; after
        // withContext returns, the callback runs on the main thread.
        launch(Dispatchers.Main.immediate) {
            // API is executed on IO thread
            when (val result = withContext(MSDKDispatchers.IO) { LoginApi.refreshToken(refreshToken) }) {
                is Result.Failure -> {
                    // The API's own error is not forwarded, so callers see REFRESH_TOKEN_FAILED on
                    // this path.
                    callback.onResult(Result.Failure(LoginError.REFRESH_TOKEN_FAILED.withCauseMessage(null)))
                }

                is Result.Success -> {
                    // Conversion depends on the platform type and can still fail, which yields a
                    // Failure that is passed on below.
                    val tokenResult = result.data.toAuthToken(
                        loginParams.platformType,
                        LoginError.REFRESH_TOKEN_FAILED
                    )
                    when (tokenResult) {
                        is Result.Success -> callback.onResult(
                            Result.Success(tokenResult.data.apply {
                                // The returned token is changed in place to hold the current time
                                // in whole seconds, truncated; for example, 5_999 ms gives 5.
                                lastInspectTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(
                                    System.currentTimeMillis()
                                )
                            })
                        )

                        is Result.Failure -> callback.onResult(
                            Result.Failure(tokenResult.error.withCauseMessage(null))
                        )
                    }
                }
            }
        }
    }
}
