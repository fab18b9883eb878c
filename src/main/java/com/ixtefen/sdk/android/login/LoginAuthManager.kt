/*
 * Runs one platform login at a time for an AppCompatActivity. authorize gets an auth handler for
 * the platform type from LoginHandlersFactory and hands it the params. When the params carry a
 * scenario, it first runs that platform's un-auth handler. An AtomicBoolean rejects further
 * authorize calls once one has started, and only the activity's destruction resets it. A missing
 * handler is reported only if the activity implements LoginAuthOwner. After state restore,
 * onRestoreSavedInstanceState gets the handler again so it can pick up the restored login.
 */
package com.ixtefen.sdk.android.login

import androidx.appcompat.app.AppCompatActivity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.activity.ActivityResultCallerCompat
import com.ixtefen.sdk.android.exts.whenDestroy
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.handler.LoginAuthOwner
import com.ixtefen.sdk.android.login.handler.LoginHandlersFactory
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginScenarioCarrier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

internal class LoginAuthManager(private val activity: AppCompatActivity) {

    /**
     * Null when the activity is not a LoginAuthOwner, and then a missing auth handler is reported
     * nowhere.
     */
    private val loginCallback: Callback<AuthToken>?

    private var pendingHandler: LoginAuthHandler? = null

    private val pendingLogin = AtomicBoolean(false)

    private val activityResultCaller = ActivityResultCallerCompat(activity)

    init {
        loginCallback = activity as? LoginAuthOwner
        activity.apply {
            whenDestroy {
                pendingLogin.set(false)
            }
        }
    }

    /**
     * Every lookup also overwrites pendingHandler, so the most recent handler stays referenced by
     * this manager.
     */
    private fun getHandler(platformId: Int): LoginAuthHandler? {
        return LoginHandlersFactory.getAuthHandler(activity, activityResultCaller, platformId)
            .also { pendingHandler = it }
    }

    fun authorize(loginParams: LoginParams) {
        if (pendingLogin.get()) {
            Logger.d("Attempted to authorize while a request is pending.")
            return
        }

        pendingLogin.set(true)
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            val platformType = loginParams.platformType

            // Params that carry a scenario sign out of the same platform before authorizing. If no
            // un-auth handler exists, this step is skipped silently.
            if (loginParams is LoginScenarioCarrier) {
                val unauthHandler = LoginHandlersFactory.getUnAuthHandler(activity, platformType)
                unauthHandler?.unAuthorize()
            }

            val authHandler = getHandler(platformType)
            if (authHandler != null) {
                authHandler.authorize(loginParams)
            } else {
                loginCallback?.apply {
                    val err = LoginError.LOGIN_FAILED.withCauseMessage("login auth handler not found")
                    onResult(Result.Failure(err))
                }
            }
        }
    }

    fun onRestoreSavedInstanceState(params: LoginParams?) {
        // The flag is set even when params are null, so a restored activity ignores new authorize
        // calls until it is destroyed.
        pendingLogin.set(true)
        params ?: return

        getHandler(params.platformType)?.onRestoreSavedInstanceState()
    }

}
