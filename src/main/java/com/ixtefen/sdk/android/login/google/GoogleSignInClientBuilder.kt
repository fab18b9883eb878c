/*
 * Creates a Play services Google sign-in client, or returns a Failure when the Play services check
 * fails.
 */
package com.ixtefen.sdk.android.login.google

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.googleplay.utils.GooglePlayServiceChecker
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

class GoogleSignInClientBuilder(private val activity: Activity) {
    fun build(): Result<GoogleSignInClient> {
        val gmsCheckResult = GooglePlayServiceChecker.getServiceState()
        // The checker's error is logged and returned unchanged, so callers can switch to another
        // flow.
        if (gmsCheckResult is Result.Failure) {
            Logger.w(gmsCheckResult.error.localizedMessage)
            return Result.Failure(gmsCheckResult.error)
        }

        // Requests an ID token for the client id read from metadata, plus the email; the ID token
        // is what later gets exchanged. Each call builds a new client.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(MetaDataProvider.googleClientId)
            .requestEmail()
            .build()

        return Result.Success(GoogleSignIn.getClient(activity, gso))
    }
}
