package com.ixtefen.sdk.android.login.handler

/**
 * Suspending, so callers need a coroutine; one handler per supported platform type.
 */
internal interface LoginUnAuthHandler {
    /**
     * Revoke authorization with login platform if necessary.
     */
    suspend fun unAuthorize(): Boolean
}
