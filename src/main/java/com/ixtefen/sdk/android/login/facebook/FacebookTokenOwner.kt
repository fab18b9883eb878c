package com.ixtefen.sdk.android.login.facebook

import com.facebook.AccessToken
import com.ixtefen.sdk.android.login.handler.LoginTokenOwner

internal class FacebookTokenOwner : LoginTokenOwner {

    override val accessToken: String
        get() {
            // Returns "" when there is no token or it is expired; never null.
            AccessToken.getCurrentAccessToken()?.takeIf { !it.isExpired }?.let {
                return it.token
            }
            return ""
        }
}
