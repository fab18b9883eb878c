/*
 * Runs a login through LoginProxyActivity and turns its result into session status updates. On
 * success the token is stored on the given session and in the LoginSharedPref chosen by the login
 * params, then TOKEN_AVAILABLE is reported. On failure, CLOSED_WITH_ERROR is reported with the
 * error, and the session and storage are left untouched.
 */
package com.ixtefen.sdk.android.login

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.listener.OnLoginListener
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginSession
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.storage.LoginSharedPref
import com.ixtefen.sdk.android.login.ui.LoginProxyActivity

internal class LoginAuthLauncher(
    private val activity: Activity,
) {

    fun startLogin(
        session: LoginSession,
        loginParams: LoginParams,
        listener: OnLoginListener,
    ) {
        LoginProxyActivity.login(activity, loginParams) { result ->
            when (result) {
                is Result.Success -> {
                    val token = result.data
                    // The session is updated before the token is saved and the listener is
                    // notified, so a listener reacting to TOKEN_AVAILABLE can already read the
                    // token from the session.
                    session.token = token
                    LoginSharedPref.build(loginParams).saveToken(token)
                    listener.onSessionStatusChanged(LoginSessionStatus.TOKEN_AVAILABLE)
                }

                is Result.Failure -> {
                    val error = result.error
                    listener.onSessionStatusChanged(LoginSessionStatus.CLOSED_WITH_ERROR, error)
                }
            }
        }
    }

}
