/*
 * Exposes the ID token of the last signed-in Google account as the access token, read through the
 * application context; the value is empty when there is no unexpired account or no token.
 */
package com.ixtefen.sdk.android.login.google

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.login.handler.LoginTokenOwner
import com.google.android.gms.auth.api.signin.GoogleSignIn

class GoogleTokenOwner : LoginTokenOwner {
    override val accessToken: String
        get() {
            val googleAccount = GoogleSignIn.getLastSignedInAccount(MSDK.application)
            return if (googleAccount != null && !googleAccount.isExpired) {
                googleAccount.idToken.orEmpty()
            } else ""
        }
}
