/*
 * Handles account binding in three flows: getting a binding token through the injected login
 * function, fetching the logged-in user's platform binding info from the server, and finishing a
 * guest-to-account swap. Binding tokens are kept in LoginSharedPref under their own scenarios
 * (GUEST_SWAP, APP_PLATFORM_BIND), apart from the default pref that holds the current login token.
 * onBindGuestSuccess needs a valid GUEST_SWAP token to be stored already. Network calls run on
 * MSDKDispatchers.IO, and platform info is reported to its listener on the main dispatcher.
 */
package com.ixtefen.sdk.android.bind

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.Result.Failure
import com.ixtefen.sdk.android.Result.Success
import com.ixtefen.sdk.android.bind.api.BindApi
import com.ixtefen.sdk.android.bind.listener.OnBindPlatformInfoListener
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.flatMap
import com.ixtefen.sdk.android.flatSuccess
import com.ixtefen.sdk.android.exts.withCause
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.login.AccountManager
import com.ixtefen.sdk.android.login.AccountManagerInternal
import com.ixtefen.sdk.android.login.getActiveToken
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.listener.OnLoginListener
import com.ixtefen.sdk.android.login.model.LoginBindParams
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginSession
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.model.LoginToken
import com.ixtefen.sdk.android.login.model.toAuthToken
import com.ixtefen.sdk.android.login.storage.LoginSharedPref
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.model.PlatformType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coroutines started with launch run in the supplied scope, so cancelling that scope also cancels
 * pending binding-info requests.
 */
internal class AccountBinder(
    coroutineScope: CoroutineScope,
    private val login: (LoginParams, OnLoginListener) -> Unit,
) : CoroutineScope by coroutineScope {

    /**
     * Saving a null token clears the stored binding session for that scenario.
     */
    fun clearGuestBindSession() {
        LoginSharedPref.build(LoginScenario.GUEST_SWAP).saveToken(null)
    }

    fun clearPlatformBindSession() {
        LoginSharedPref.build(LoginScenario.APP_PLATFORM_BIND).saveToken(null)
    }

    /**
     * An UNKNOWN platform fails at once, before any login starts. After that, the callback gets
     * one result on TOKEN_AVAILABLE or on any status other than OPENING or CREATED.
     */
    fun getBindingToken(params: LoginBindParams, callback: Callback<LoginToken>) {
        if (params.platformType == PlatformType.UNKNOWN) {
            callback.onResult(Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
            return
        }

        login(params, object : OnLoginListener {
            override fun onSessionStatusChanged(
                status: LoginSessionStatus,
                error: MSDKError?
            ) {
                when (status) {
                    LoginSessionStatus.TOKEN_AVAILABLE -> {
                        // The listener does not pass the token, so it is read back from the pref
                        // built from these params. A missing or expired token is reported as an
                        // invalid login status.
                        LoginSharedPref.build(params).token?.takeIf { it.isValid() }
                            ?.let { callback.onResult(Success(it)) }
                            ?: let {
                                callback.onResult(
                                    Failure(
                                        LoginError.INVALID_LOGIN_STATUS.withCauseMessage(null)
                                    )
                                )
                            }
                    }

                    // These are intermediate states, so the callback stays pending.
                    LoginSessionStatus.OPENING,
                    LoginSessionStatus.CREATED -> {
                        // no-op
                    }

                    else -> {
                        // Every other status is a failure that keeps the cause of the listener's
                        // error, if one is given.
                        callback.onResult(
                            Failure(
                                LoginError.INVALID_LOGIN_STATUS
                                    .withCause(error?.cause)
                                    .withCauseMessage(null)
                            )
                        )
                    }
                }
            }
        })
    }

    fun getPlatformBindingInfo(listener: OnBindPlatformInfoListener) {
        val loginPlatformType = AccountManager.getLoginPlatformType()
        // Guest and unknown logins have no platform account to report bindings for.
        if (loginPlatformType == PlatformType.UNKNOWN || loginPlatformType == PlatformType.GUEST) {
            listener.onFailure(LoginError.INVALID_LOGIN_STATUS)

            return
        }

        // A missing or empty access token skips the request and falls through to the failure
        // below.
        getActiveToken()?.accessToken?.takeIf { it.isNotEmpty() }?.let {
            launch(MSDKDispatchers.IO) {
                val response = BindApi.getPlatformBindingInfo(it)
                // The listener is always called on the main dispatcher, whatever the result.
                withContext(Dispatchers.Main) {
                    if (response is Failure) {
                        listener.onFailure(response.error)
                    } else {
                        (response as Success).data.run {
                            // A successful response whose payload has a non-empty error string is
                            // still reported as a server error.
                            if (!error.isNullOrEmpty()) {
                                listener.onFailure(
                                    CommonError.SERVER_ERROR
                                        .withCauseMessage(this.error)
                                )
                            } else {
                                listener.onSuccess(boundedAccounts, availablePlatforms)
                            }
                        }
                    }
                }
            }
        } ?: listener.onFailure(LoginError.INVALID_LOGIN_STATUS)
    }

    /**
     * Exchanges the stored guest binding token together with the current login token for a new
     * session. On success, that session becomes the active one.
     */
    suspend fun onBindGuestSuccess(): Result<LoginSession> {
        val bindToken = LoginSharedPref.build(LoginScenario.GUEST_SWAP).token
            ?.takeIf { it.isValid() }
            ?: let {
                // An invalid binding token is cleared so it cannot be used again.
                clearGuestBindSession()
                return Failure(LoginError.INVALID_TOKEN.withCauseMessage("invalid guest binding session"))
            }

        val pref = LoginSharedPref.build()
        return pref.token?.takeIf { it.isValid() }?.run {
            // The current token is saved again with resetLastInspectTime before it is sent.
            pref.saveToken(this.resetLastInspectTime())

            withContext(MSDKDispatchers.IO) {
                BindApi.exchangeGuestToken(bindToken, this@run)
            }.flatMap {
                // The new token is tagged with the bound platform from the binding token, not the
                // guest platform.
                it.toAuthToken(bindToken.loginPlatform, LoginError.LOGIN_FAILED)
            }.flatMap {
                if (it.isValid()) {
                    Success(LoginSession(it))
                } else {
                    Failure(LoginError.INVALID_TOKEN.withCauseMessage("invalid response"))
                }
            }.flatSuccess {
                // These steps run only on success. On failure, both the old session and the guest
                // binding token stay in place.
                AccountManagerInternal.activeSession = it
                AccountManagerInternal.saveLastLoginToken(it.token)
                clearGuestBindSession()
            }
        } ?: let {
            // Clears only the current login token; the guest binding token is left stored.
            pref.saveToken(null)
            return Failure(LoginError.INVALID_TOKEN.withCauseMessage("invalid guest session"))
        }
    }
}
