/*
 * Tracks one login attempt's token and status in volatile fields; the status starts as
 * TOKEN_AVAILABLE when a token is given and as CREATED otherwise.
 */
package com.ixtefen.sdk.android.login.model

import com.ixtefen.sdk.android.login.model.LoginSessionStatus.CLOSED_WITH_ERROR
import com.ixtefen.sdk.android.login.model.LoginSessionStatus.CREATED
import com.ixtefen.sdk.android.login.model.LoginSessionStatus.TOKEN_AVAILABLE

/**
 * Represents a login session to complete each login attempt.
 */
internal class LoginSession(authToken: AuthToken?) {
    @Volatile
    var token = authToken

    @Volatile
    var status: LoginSessionStatus =
        if (token != null) TOKEN_AVAILABLE else CREATED

    fun invalid() {
        token = null
        status = CLOSED_WITH_ERROR
    }

    /**
     * Returns false when there is no token, because a null loginPlatform never equals an Int.
     */
    fun matchToken(platform: Int): Boolean {
        return token?.loginPlatform == platform
    }
}
