/*
 * Converts a token reply into a Result, copying its fields onto a new AuthToken or turning its
 * error into an MSDKError.
 */
@file:JvmName("AuthTokenResponseKt")

package com.ixtefen.sdk.android.login.model

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.api.TokenErrorReason.Companion.toError
import com.ixtefen.sdk.android.model.MSDKError

internal fun AuthTokenResponse.toAuthToken(loginPlatform: Int, errorFallback: MSDKError): Result<AuthToken> {
    return if (error.isNullOrEmpty()) {
        val result = AuthToken(accessToken, platform).also {
            it.expiryTimeInSeconds = expiryTimeInSeconds
            it.openId = openId
            it.refreshToken = refreshToken
            it.primaryPlatform = primaryPlatform
            // The login platform comes from the caller's argument, not from the reply.
            it.loginPlatform = loginPlatform
        }
        Result.Success(result)
    } else {
        // When toError yields null for this string, the caller's errorFallback is used instead.
        val error = error.toError() ?: errorFallback
        Result.Failure(error)
    }
}
