package com.ixtefen.sdk.android.login.handler

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams

/**
 * The activity that hosts a login: it hands its params to the auth handlers and receives their
 * result.
 */
interface LoginAuthOwner : Callback<AuthToken> {
    val loginParams: LoginParams?
}
