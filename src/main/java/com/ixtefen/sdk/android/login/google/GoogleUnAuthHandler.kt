/*
 * Signs a Google account out of a sign-in client and turns the asynchronous Task into a suspending
 * Boolean result.
 */
package com.ixtefen.sdk.android.login.google

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal class GoogleUnAuthHandler constructor(private val googleSignInClient: GoogleSignInClient?) :
    LoginUnAuthHandler {

    /**
     * Builds its own client from the Activity; when the Play services check fails, the client is
     * null.
     */
    constructor(activity: Activity) : this(
        (GoogleSignInClientBuilder(activity).build() as? Result.Success<GoogleSignInClient>)?.data
    )

    /**
     * Resumes true on sign-out success and false on cancel or failure, and a null client resumes
     * true at once. The isActive checks skip resuming a coroutine that is no longer active.
     */
    override suspend fun unAuthorize(): Boolean = suspendCancellableCoroutine { cot ->
        if (googleSignInClient != null) {
            googleSignInClient.signOut()
                .addOnSuccessListener {
                    Logger.i("Google account signed out")
                    if (cot.isActive) cot.resume(true)
                }
                .addOnCanceledListener {
                    if (cot.isActive) cot.resume(false)
                }
                .addOnFailureListener {
                    if (cot.isActive) cot.resume(false)
                }
        } else {
            if (cot.isActive) cot.resume(true)
        }
    }
}
