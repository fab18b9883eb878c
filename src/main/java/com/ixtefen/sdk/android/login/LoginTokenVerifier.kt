/*
 * Decides whether a stored login session token can be reused, refreshed or must be checked with
 * the server, and reports the outcome through OnLoginListener. verifyToken is the entry point. It
 * skips work when the last inspection is recent, refreshes when expiry is near, and otherwise
 * calls inspectToken. inspectToken runs LoginApi.inspectToken on the IO dispatcher and resumes on
 * the main dispatcher. Inspection errors go to handleInspectTokenError, which retries through
 * refreshToken for a few error codes. Successful refreshes and inspections persist the token
 * through LoginSharedPref, while failures close the session with an error.
 */
package com.ixtefen.sdk.android.login

import android.app.Activity
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginApi
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.api.TokenErrorReason.Companion.toError
import com.ixtefen.sdk.android.login.handler.DefaultLoginTokenRefresher
import com.ixtefen.sdk.android.login.handler.LoginHandlersFactory
import com.ixtefen.sdk.android.login.handler.LoginTokenRefresher
import com.ixtefen.sdk.android.login.listener.OnLoginListener
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginSession
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.storage.LoginSharedPref
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coroutines launched here belong to the activity's lifecycle scope; invalidSession receives the
 * session when a refresh-eligible error cannot be recovered.
 */
internal class LoginTokenVerifier(activity: Activity, private val invalidSession: (LoginSession) -> Unit) :
    CoroutineScope by activity.getLifecycleScope() {

    /**
     * Built on first use; the factory may return null, in which case sessions matching 3 are
     * treated as having no refresher.
     */
    private val facebookTokenRefresher: LoginTokenRefresher? by lazy {
        LoginHandlersFactory.getTokenRefresher(activity, 3)
    }

    private val defaultLoginTokenRefresher: LoginTokenRefresher by lazy {
        DefaultLoginTokenRefresher(this@LoginTokenVerifier)
    }

    internal fun handleInspectTokenError(
        errorMsg: String,
        session: LoginSession,
        params: LoginParams,
        listener: OnLoginListener
    ) {
        Logger.w("inspection error $errorMsg")

        // toError maps known reason strings to an error; any other string falls back to
        // INVALID_TOKEN.
        val error: MSDKError = errorMsg.toError() ?: LoginError.INVALID_TOKEN
        when (errorMsg) {
            "error_token_session",
            "error_token",
            "invalid_grant" -> {
                // Only these three codes get a refresh attempt; if that refresh later fails, the
                // session is invalidated and closed with the refresh error rather than the
                // inspection error.
                if (!refreshToken(session, params, listener) { refreshError ->
                        invalidSession(session)
                        listener.onSessionStatusChanged(
                            LoginSessionStatus.CLOSED_WITH_ERROR, refreshError
                        )

                    }) {
                    // Reached synchronously when no refresher matches the session token.
                    invalidSession(session)
                    listener.onSessionStatusChanged(LoginSessionStatus.CLOSED_WITH_ERROR, error)
                }
            }

            else -> listener.onSessionStatusChanged(LoginSessionStatus.CLOSED_WITH_ERROR, error)
        }

    }

    private fun inspectToken(session: LoginSession, params: LoginParams, listener: OnLoginListener) {
        // A session without a token produces no status callback at all.
        val token: AuthToken = session.token ?: return
        // Main.immediate keeps listener callbacks on the main dispatcher, while the network call
        // moves to the IO dispatcher.
        launch(Dispatchers.Main.immediate) {
            when (val result = withContext(MSDKDispatchers.IO) {
                LoginApi.inspectToken(token.accessToken)
            }) {
                is Result.Failure -> {
                    val error = result.error
                    listener.onSessionStatusChanged(LoginSessionStatus.CLOSED_WITH_ERROR, error)
                }

                is Result.Success -> {
                    val tokenResult = result.data
                    val errorMsg = tokenResult.error
                    if(!errorMsg.isNullOrEmpty()){
                        handleInspectTokenError(errorMsg, session, params, listener)
                        return@launch
                    }

                    val platform = tokenResult.platform
                    val openId = tokenResult.openId
                    // Both a nonzero platform and a nonempty openId are required; otherwise the
                    // session closes with INVALID_PARAMETERS.
                    val validOpenId = platform != 0 && openId.isNotEmpty()
                    if (validOpenId) {
                        // A null stored openId becomes empty, which can never equal the nonempty
                        // server openId, so such tokens close with an error.
                        val oldOpenId = token.openId ?: ""
                        if (oldOpenId != openId) {
                            val error =
                                CommonError.INVALID_PARAMETERS withCauseMessage "open ID does not match when inspect token"
                            listener.onSessionStatusChanged(
                                LoginSessionStatus.CLOSED_WITH_ERROR, error
                            )
                        } else {
                            // Only on a match are expiry and inspection time updated and saved,
                            // which lets verifyToken skip the next inspection within the
                            // configured interval.
                            token.expiryTimeInSeconds = tokenResult.expiryTimeInSeconds
                            token.lastInspectTimeInSeconds =
                                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                            LoginSharedPref.build(params).saveToken(token)
                            listener.onSessionStatusChanged(LoginSessionStatus.TOKEN_AVAILABLE)
                        }
                        Logger.i("verify the open id $oldOpenId $openId")
                    } else {
                        val error =
                            CommonError.INVALID_PARAMETERS withCauseMessage "platform $platform openId $openId"
                        listener.onSessionStatusChanged(
                            LoginSessionStatus.CLOSED_WITH_ERROR, error
                        )
                    }

                }
            }
        }
    }

    /**
     * return true if started refreshing, otherwise false (token doesn't match any refresher)
     */
    private fun refreshToken(
        session: LoginSession, params: LoginParams, listener: OnLoginListener, function: (MSDKError) -> Unit
    ): Boolean {
        Logger.d("refresh token")
        // matchToken(3) is checked first, so a session matching both branches would use
        // facebookTokenRefresher.
        val refresher: LoginTokenRefresher? = when {
            session.matchToken(3) -> facebookTokenRefresher
            session.matchToken(1) || session.matchToken(4) -> {
                defaultLoginTokenRefresher
            }

            else -> null
        }
        // The callback may run later; on success it saves and installs the new token and reports
        // TOKEN_AVAILABLE, on failure it passes the error to function.
        refresher?.refreshToken(session, params) { result ->
            if (result is Result.Success<AuthToken>) {
                val newToken = result.data
                val status = LoginSessionStatus.TOKEN_AVAILABLE
                LoginSharedPref.build(params).saveToken(newToken)
                session.token = newToken
                session.status = status

                listener.onSessionStatusChanged(status)
            } else {
                function((result as Result.Failure).error)
            }
        }
        // Reports whether a refresh was started, not whether it succeeded.
        return refresher != null
    }


    /*
    * @param session keep original session data, no need for a new session
    * */
    fun verifyToken(
        session: LoginSession, loginParams: LoginParams, listener: OnLoginListener
    ) {
        val token = session.token ?: return

        val currentTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        val timeInterval = currentTimeSeconds - token.lastInspectTimeInSeconds
        // Config intervals are milliseconds compared in seconds; with inspectTokenInterval 600000
        // ms (600 s) and the last inspection 300 s ago, the old status is reported without any
        // network call.
        if (timeInterval <= TimeUnit.MILLISECONDS.toSeconds(MSDK.configs.inspectTokenInterval)) {
            Logger.d("no need for another inspection - last ${TimeUnit.SECONDS.toMinutes(timeInterval)} minutes ago")
            listener.onSessionStatusChanged(session.status) // use old token
            return
        }

        val remainingExpirySeconds = token.expiryTimeInSeconds - currentTimeSeconds
        // Example: refreshTokenInterval 3600000 ms gives 3600 s, so a token expiring in 1800 s, or
        // already expired and giving a negative value, is refreshed first.
        if (remainingExpirySeconds < TimeUnit.MILLISECONDS.toSeconds(MSDK.configs.refreshTokenInterval)) {
            // Both a failed refresh and the absence of a refresher fall back to inspecting the
            // current token.
            if (!refreshToken(session, loginParams, listener) {
                    inspectToken(session, loginParams, listener)
                }) {
                inspectToken(session, loginParams, listener)
            }
        } else {
            Logger.d("${TimeUnit.SECONDS.toHours(remainingExpirySeconds)} hours until the token expires")
            inspectToken(session, loginParams, listener)
        }
    }

}
