/*
 * Gives the active session's token only while the token reports itself valid. obtainActiveToken
 * wraps that lookup in a Result that fails with INVALID_TOKEN when no valid token exists.
 */
package com.ixtefen.sdk.android.login

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.model.AuthToken

internal fun getActiveToken(): AuthToken? =
    AccountManagerInternal.activeSession?.token?.takeIf { it.isValid() }

internal fun obtainActiveToken(): Result<AuthToken> {
    val activeToken = getActiveToken()
    return if (activeToken != null) {
        Result.Success(activeToken)
    } else {
        Result.Failure(LoginError.INVALID_TOKEN)
    }
}
