/*
 * Holds the fixed MSDKError values for login and token failures, each pairing a numeric code from
 * 3000 to 3010 with a message. @JvmField exposes each one to Java callers as a plain static field
 * rather than through a getter.
 */
package com.ixtefen.sdk.android.login.api

import com.ixtefen.sdk.android.model.MSDKError

object LoginError {
    @JvmField
    val LOGIN_FAILED = MSDKError(3000, "Login failed")

    /**
     * Internal, so only this module can use the guest-login failure; every other error here is
     * public.
     */
    @JvmField
    internal val GUEST_LOGIN_FAILED = MSDKError(3001, "Guest login failed")

    @JvmField
    val REFRESH_TOKEN_FAILED =
        MSDKError(3002, "The current token can't be refreshed. Please obtain a new token")

    @JvmField
    val ACCESS_TOKEN_EXPIRED = MSDKError(3003, "The access token has already expired")

    @JvmField
    val ACCESS_TOKEN_EXCHANGE_FAILED = MSDKError(3004, "Access token exchange failed")

    @JvmField
    val ACCESS_TOKEN_INVALID_GRANT = MSDKError(3005, "Access token invalid grant")

    @JvmField
    val USER_BANNED = MSDKError(3006, "The user is banned")

    @JvmField
    val INVALID_TOKEN = MSDKError(3007, "Token is invalid")

    @JvmField
    val INVALID_LOGIN_STATUS = MSDKError(3008, "Login status is invalid")

    @JvmField
    val ACCOUNT_SWAPPED =
        MSDKError(3009, "Current account has already been swapped to another account")

    @JvmField
    val ACCOUNT_NOT_SWAPPED = MSDKError(3010, "Current account hasn't been swapped")
}
