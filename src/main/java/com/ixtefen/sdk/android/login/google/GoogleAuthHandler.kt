/*
 * Runs Google login for the SDK, falling back to a web flow when no Play services sign-in client
 * can be built. authorize first tries to reuse a cached, unexpired account's ID token. Otherwise
 * it opens the Google sign-in screen through an Activity Result launcher, and the outcome comes
 * back in onActivityResult. Both paths pass the token to the inherited exchangeToken together with
 * the private function that calls GoogleLoginApi, and errors go to callback.
 */
package com.ixtefen.sdk.android.login.google

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.launchSafely
import com.ixtefen.sdk.android.exts.withCause
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.google.api.GoogleLoginApi
import com.ixtefen.sdk.android.login.handler.ThirdPartyAuthHandler
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.PlatformType
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException

internal class GoogleAuthHandler constructor(
    private val activity: Activity, activityResultCaller: ActivityResultCaller
) : ThirdPartyAuthHandler(activity), ActivityResultCallback<ActivityResult> {

    /**
     * A Failure here means Play services are unusable, and authorize and unAuthorize then delegate
     * to webAuthHandler.
     */
    private val googleSignInClient = GoogleSignInClientBuilder(activity).build()
    /**
     * Lazy, so the web handler is only created when the native client failed.
     */
    private val webAuthHandler: GoogleWebAuthHandler by lazy {  GoogleWebAuthHandler(activity)}

    /**
     * Registered during construction because AndroidX only allows registration before the caller
     * is started, so this handler must be built early.
     */
    private val activityResultLauncher =
        activityResultCaller.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), this)

    override val platformType: Int
        get() = PlatformType.GOOGLE

    override fun authorize(loginParams: LoginParams) {
        if (googleSignInClient is Result.Failure) {
            webAuthHandler.authorize(loginParams)
            return
        }
        val googleAccount = GoogleSignIn.getLastSignedInAccount(activity)
        // Holds the cached ID token only when the account exists, is unexpired and has a token;
        // apply returns that token after starting the exchange, so null means the sign-in page is
        // needed.
        val gotGoogleToken = if (googleAccount != null && !googleAccount.isExpired) {
            googleAccount.idToken?.apply {
                Logger.d("already login")
                exchangeToken(this, ::exchangeToken)
            } ?: run {
                Logger.d("got token failed")
                null
            }
        } else {
            null
        }

        if (gotGoogleToken == null) {
            Logger.d("starting google sign in page")
            // The Failure case returned above, so the client is read as Success here.
            val intent = (googleSignInClient as Result.Success<GoogleSignInClient>).data.signInIntent
            // A successful launch reports nothing now, because the outcome arrives later in
            // onActivityResult.
            val launchResult = activityResultLauncher.launchSafely(intent)
            if (launchResult is Result.Failure) {
                callback?.onResult(launchResult)
            }
        }
    }

    /**
     * A non-OK result code counts as a user cancel, a null or expired account as a token error,
     * and a valid account starts the exchange.
     */
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
            try {
                val account = task.getResult(ApiException::class.java)
                when {
                    account == null -> {
                        Logger.d("google account is null")
                        callback?.onResult(Result.Failure(LoginError.INVALID_TOKEN.withCauseMessage("google account is null")))
                    }

                    account.isExpired -> {
                        Logger.d("google account is expired")
                        callback?.onResult(
                            Result.Failure(LoginError.ACCESS_TOKEN_EXPIRED.withCauseMessage("google account is expired"))
                        )
                    }

                    else -> {
                        Logger.d("Google login success")
                        exchangeToken(account.idToken, ::exchangeToken)
                    }
                }
            } catch (exception: ApiException) {
                val code = exception.statusCode
                Logger.w("signInResult:failed code=$code")
                // Only SIGN_IN_CANCELLED maps to a cancel; any other status becomes
                // INVALID_PARAMETERS with the exception as cause.
                if (code == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    callback?.onResult(Result.Failure(CommonError.USER_CANCELLED.withCauseMessage(null)))
                } else {
                    callback?.onResult(
                        Result.Failure(CommonError.INVALID_PARAMETERS.withCause(exception))
                    )
                }
            }
        } else {
            callback?.onResult(Result.Failure(CommonError.USER_CANCELLED.withCauseMessage(null)))
        }
    }

    override suspend fun unAuthorize(): Boolean {
        if (googleSignInClient is Result.Failure) {
            return webAuthHandler.unAuthorize()
        }
        val client = (googleSignInClient as Result.Success<GoogleSignInClient>).data
        return GoogleUnAuthHandler(client).unAuthorize()
    }

    /**
     * Passed by reference into the inherited exchangeToken, which supplies flag and scenario.
     */
    private suspend fun exchangeToken(token: String, flag: Boolean, scenario: LoginScenario) =
        GoogleLoginApi.exchangeGoogleToken(token, flag, scenario.value)
}
