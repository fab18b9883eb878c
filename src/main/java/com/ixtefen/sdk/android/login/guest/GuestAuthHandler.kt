/*
 * Logs a user in as a guest once GuestAccountManager reports permissions granted. Stored
 * credentials are exchanged for a token; without them, a new account is registered with a
 * generated password, saved, then exchanged the same way. Network calls run on MSDKDispatchers.IO,
 * while the loading dialog and the callback run in a coroutine launched on the main dispatcher. A
 * token exchange failing with INVALID_LOGIN_STATUS deletes the stored account, so the next
 * authorize registers again.
 */
package com.ixtefen.sdk.android.login.guest

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.withCause
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.guest.api.GuestApi
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.GuestAccount
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.toAuthToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.utils.SecurityUtils
import com.ixtefen.sdk.android.widget.LoadingDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class GuestAuthHandler(
    private val activity: Activity,
) : LoginAuthHandler(activity), CoroutineScope by activity.lifecycleScope {

    private val guestAccountManager: GuestAccountManager by lazy { GuestAccountManager(activity) }
    private val loadingDialog by lazy { LoadingDialog(activity) }

    override fun authorize(loginParams: LoginParams) {
        guestAccountManager.requestPermissions { permissions ->
            launch(Dispatchers.Main.immediate) {
                loadingDialog.showSafely()
                // Both values must be non-empty to be reused; if either is empty, a fresh account
                // is registered.
                val uid = guestAccountManager.UID
                val password = guestAccountManager.password
                // Reuse stored credentials when present, otherwise register a new guest account
                val tokenResult = if (uid.isNotEmpty() && password.isNotEmpty()) {
                    grantToken(uid, password)
                } else {
                    registerGuest()
                }
                // Runs after either branch returns, so the dialog closes before the callback gets
                // the result; if callback is null, the result is dropped.
                loadingDialog.dismiss()
                callback?.onResult(tokenResult)
            }
        }
    }

    private suspend fun registerGuest(): Result<AuthToken> = withContext(MSDKDispatchers.IO) {
        val password = SecurityUtils.generate64charPassword()
        when (val result = GuestApi.registerGuest(password)) {
            is Result.Failure -> Result.Failure(result.error)
            is Result.Success -> {
                // An empty uid counts as missing: nothing is saved, the generated password is
                // discarded and SERVER_ERROR is returned.
                val uid = result.data.uid.takeIf { it.isNotEmpty() }
                if (uid != null) {
                    // Saved before the token exchange, so a failed exchange keeps the account for
                    // the next attempt unless that failure is INVALID_LOGIN_STATUS.
                    guestAccountManager.saveAccount(GuestAccount(uid, password))
                    grantToken(uid, password)
                } else {
                    Result.Failure(CommonError.SERVER_ERROR)
                }
            }
        }
    }

    @JacocoExcludeGenerated
    private suspend fun grantToken(userId: String, password: String): Result<AuthToken> = withContext(MSDKDispatchers.IO) {
        when (val result = GuestApi.grantGuestToken(userId, password, "token")) {
            is Result.Success -> {
                val finalResult = result.data.toAuthToken(4, LoginError.GUEST_LOGIN_FAILED)
                // Stored credentials are no longer valid
                if (finalResult is Result.Failure && finalResult.error == LoginError.INVALID_LOGIN_STATUS) {
                    guestAccountManager.deleteAccount()
                }
                finalResult
            }
            is Result.Failure -> {
                // Request failures are wrapped as GUEST_LOGIN_FAILED with the original error as
                // cause, while failures from toAuthToken above are returned unchanged.
                if (result.error == LoginError.INVALID_LOGIN_STATUS) {
                    guestAccountManager.deleteAccount()
                }
                Result.Failure(LoginError.GUEST_LOGIN_FAILED.withCause(result.error))
            }
        }
    }
}
