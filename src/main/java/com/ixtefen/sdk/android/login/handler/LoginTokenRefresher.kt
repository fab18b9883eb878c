/*
 * Contract for refreshing a session's AuthToken. The result is delivered through the callback, not
 * through a return value.
 */
package com.ixtefen.sdk.android.login.handler

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginSession

internal interface LoginTokenRefresher {

    /**
     * Refresh AuthToken asynchronously
     */
    fun refreshToken(session: LoginSession, loginParams: LoginParams, callback: Callback<AuthToken>)
}
