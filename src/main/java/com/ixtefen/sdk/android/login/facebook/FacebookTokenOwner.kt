package com.ixtefen.sdk.android.login.facebook

import com.facebook.AccessToken
import com.ixtefen.sdk.android.login.handler.LoginTokenOwner

internal class FacebookTokenOwner : LoginTokenOwner {

    override fun getAccessToken(): String {
        // Returns "" when there is no token or its o() is true; never null.
        AccessToken.l.g()?.takeIf { !it.o() }?.let {
            return it.m()
        }
        return ""
    }
}
