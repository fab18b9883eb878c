/*
 * Logs a user out on behalf of an activity by picking a token, asking the server to log out while
 * also revoking third-party platform authorizations, then clearing the local session and reporting
 * one combined result. logout runs its flows in GlobalScope on the main thread, while
 * logoutLocally and logoutThirdPartyPlatforms run in the activity's scope. listenerRef and
 * activityMonitor are shared state: the monitor drops the listener when the activity is destroyed,
 * and notifyListener detaches both after one delivery. With ignoreServerError the local session is
 * cleared up front, and the result is success whatever the server says, unless a flow throws.
 */
package com.ixtefen.sdk.android.login.handler

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.bind.AccountBinder
import com.ixtefen.sdk.android.exts.coroutineScope
import com.ixtefen.sdk.android.exts.whenDestroy
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.lifecycle.ActivityLifecycleCompat
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.AccountManagerInternal
import com.ixtefen.sdk.android.login.LoginUnAuthManager
import com.ixtefen.sdk.android.login.api.LoginApi
import com.ixtefen.sdk.android.login.listener.OnLogoutListener
import com.ixtefen.sdk.android.login.model.AuthToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class LogoutHandler(
    private val activity: Activity,
    private val accountBinder: AccountBinder
) : CoroutineScope by activity.coroutineScope {

    private var activityMonitor: ActivityLifecycleCompat.ActivityLifecycleRegister? = null

    private var listenerRef: OnLogoutListener? = null

    fun logout(listener: OnLogoutListener?, ignoreServerError: Boolean) {
        // Uses the active session's token only while it is valid, otherwise falls back to
        // lastLoginToken.
        val token =
            AccountManagerInternal.activeSession?.token?.takeIf { it.isValid() }
                ?: AccountManagerInternal.lastLoginToken
        // Runs before the token checks, so the local session is cleared even when the method then
        // reports false.
        if (ignoreServerError) clearLocalLoginSession()
        if (token == null) {
            listener?.onLogout(false)
            return
        }
        val accessToken = token.accessToken
        if (accessToken.isEmpty()) {
            listener?.onLogout(false)
            return
        }
        listenerRef = listener
        val id = "${activity::class.simpleName ?: ""}:${activity.hashCode()}"
        activityMonitor = activity.whenDestroy {
            Logger.i("$id is destroying, clearing logout listener")
            listenerRef = null
        }
        // Runs outside the activity scope so the server logout survives the activity being destroyed
        GlobalScope.launch(Dispatchers.Main) {
            // Each source emits once, so the lambda runs a single time after both the server
            // request and the platform revocation finish; the platform result is ignored. For
            // example, ignoreServerError false with a failed server result gives false.
            combine(
                requestServerLogout(accessToken, token).onEach { result ->
                    if (result is Result.Success) {
                        if (!ignoreServerError) {
                            // With ignoreServerError the session was already cleared at the start.
                            clearLocalLoginSession()
                        }
                    }
                },
                flow { emit(logoutThirdPartyPlatformsInternal()) }
            ) { serverResult, _ ->
                ignoreServerError || serverResult is Result.Success
            }.catch {
                Logger.e(it)
                // An exception from either source reports false, even when server errors are
                // ignored.
                notifyListener(isLogout = false)
            }.collect {
                Logger.i("Handling logout result: $it, if listener exists: ${listenerRef != null}")
                notifyListener(it)
            }
        }
    }

    /// when you sure this is local logout, you can call this method
    fun logoutLocally() {
        // Platforms are revoked before the session is cleared and the logout is broadcast.
        launch(Dispatchers.Main.immediate) {
            logoutThirdPartyPlatforms()
            clearLocalLoginSession()
            AccountManagerInternal.notifyLogoutSuccess()
        }
    }

    fun logoutThirdPartyPlatforms() {
        launch(Dispatchers.Main.immediate) {
            logoutThirdPartyPlatformsInternal()
        }
    }

    private fun clearLocalLoginSession() {
        AccountManagerInternal.clearLoginSession()
        accountBinder.clearGuestBindSession()
        accountBinder.clearPlatformBindSession()
    }

    private suspend fun logoutThirdPartyPlatformsInternal(): Boolean =
        LoginUnAuthManager(activity).unAuthorize().apply {
            Logger.i("logging out third-party platforms, result: $this")
        }

    /**
     * Broadcasts success before calling the listener, then detaches the listener and monitor so
     * later calls reach no listener.
     */
    private fun notifyListener(isLogout: Boolean) {
        if (isLogout) {
            AccountManagerInternal.notifyLogoutSuccess()
        }
        listenerRef?.onLogout(isLogout)
        listenerRef = null
        activityMonitor?.unregister()
        activityMonitor = null
    }

    private fun requestServerLogout(accessToken: String, token: AuthToken) = flow {
        // Only the network call runs on the IO dispatcher; the emit happens outside withContext,
        // in the collector's context, as flow requires.
        withContext(MSDKDispatchers.IO) {
            LoginApi.logout(
                accessToken,
                refreshToken = token.refreshToken ?: ""
            ).apply {
                Logger.i("logging out with server: $this")
            }
        }.let { emit(it) }
    }
}
