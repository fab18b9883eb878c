/*
 * Keeps the in-memory active login session and the stored tokens, and fetches the login platforms
 * the server offers. The default last-login token and the account-swap token live in separate
 * LoginSharedPref stores. clearLoginSession resets the session, the last-login token and the guest
 * cookies, and leaves the swap token alone. getAvailableLoginPlatforms calls the API on the IO
 * dispatcher. It then keeps only the platform ids that some registered LoginComponent matches, and
 * delivers the result on the main thread.
 */
package com.ixtefen.sdk.android.login

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.component.PlatformComponentManager
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.flatMap
import com.ixtefen.sdk.android.map
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginApi
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.guest.storage.GuestCookieStorage
import com.ixtefen.sdk.android.login.guest.storage.GuestSharedPrefStorage
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginSession
import com.ixtefen.sdk.android.login.storage.LoginSharedPref
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.PlatformType
import com.ixtefen.sdk.android.utils.InternalEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object AccountManagerInternal {

    /**
     * Volatile so that a session written on one thread is seen by readers on other threads, such
     * as getActiveToken.
     */
    @Volatile
    var activeSession: LoginSession? = null

    internal fun clearLoginSession() {
        // The session is told to invalidate itself before the reference is dropped, so code that
        // still holds the old object gets it in an invalidated state.
        activeSession?.invalid()
        activeSession = null
        saveLastLoginToken(null)
        GuestCookieStorage().clearCookies()
    }

    fun clearSwapSession() {
        LoginSharedPref.build(LoginScenario.ACCOUNT_SWAP).saveToken(null)
    }

    fun getAvailableLoginPlatforms(activity: Activity, callback: Callback<List<Int>>) {
        // Launched in the activity's lifecycleScope with Main.immediate, and the code that follows
        // switches only to IO, so the callback is invoked on the main thread.
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            val result = withContext(context = MSDKDispatchers.IO) {
                LoginApi.getAvailableLoginPlatforms()
            }.map { fetchedList ->
                Logger.i("fetched platform list $fetchedList")
                val components = PlatformComponentManager.getComponents<LoginComponent>(LoginComponent::class)
                // Keeps an id only if at least one component matches it. For example, fetched [1,
                // 2, 3] with components that match 1 and 3 gives [1, 3].
                val filtered = fetchedList.filter { id ->
                    components.any { component -> component.match(id) }
                }
                filtered
            }.flatMap { list ->
                Logger.i("filtered platform list $list")
                // A list that is empty after filtering becomes an INVALID_PARAMETERS failure
                // rather than an empty success. For example, the server returns [5] and no
                // component matches it.
                if (list.isEmpty()) {
                    Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage("platform list is empty"))
                } else {
                    Result.Success(list)
                }
            }

            callback.onResult(result)
        }
    }

    fun getGuestUIDIfLogin(): String? {
        // Returns the stored guest UID only while the current login platform is GUEST, and null
        // otherwise, even if guest storage still holds a UID.
        return if (AccountManager.getLoginPlatformType() == PlatformType.GUEST) {
            GuestSharedPrefStorage().getUID()
        } else {
            null
        }
    }

    internal fun notifyLogoutSuccess() {
        InternalEventBus.sendEvent(2)
    }

    /**
     * Read from the default LoginSharedPref on every access, with no copy cached in this object.
     */
    internal val lastLoginToken: AuthToken?
        get() = LoginSharedPref.build().token

    fun saveLastLoginToken(token: AuthToken?) {
        LoginSharedPref.build().saveToken(token)
    }

    fun getSwapToken(): AuthToken? {
        return LoginSharedPref.build(LoginScenario.ACCOUNT_SWAP).token
    }

}
