/*
 * Logs the user out through the Facebook SDK only when the SDK is initialized; unAuthorize returns
 * true either way.
 */
package com.ixtefen.sdk.android.login.facebook

import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler

internal class FacebookUnAuthHandler : LoginUnAuthHandler {
    override suspend fun unAuthorize(): Boolean {
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut()
        }
        return true
    }
}
