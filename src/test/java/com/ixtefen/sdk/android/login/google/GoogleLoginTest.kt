/*
 * Covers platform 8 login when ShadowPlayServices makes Play services count as present.
 * googleLogin starts the login and waits until LoginProxyActivity starts the Play services sign-in
 * hub for a result. It answers that hub with the given code and intent and returns the listener's
 * final status. A successful answer carries a GoogleSignInAccount and a status as extras, and the
 * test then checks which token reached the Google exchange endpoint. A cancelled answer must end
 * as USER_CANCELLED.
 */
package com.ixtefen.sdk.android.login.google

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.ixtefen.sdk.android.awaitMain
import com.ixtefen.sdk.android.login.AccountManager
import com.ixtefen.sdk.android.login.LoginRun
import com.ixtefen.sdk.android.login.Statuses
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.ui.LoginProxyActivity
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.payment.ShadowPlayServices
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Google sign-in on a device with Play services; the test hands back what their sign-in screen answers. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class])
class GoogleLoginTest {

    /** Starts a Google login and answers its sign-in screen with [resultCode] and [data]. */
    private fun LoginRun.googleLogin(resultCode: Int, data: Intent?): Pair<LoginSessionStatus, MSDKError?> {
        val statuses = Statuses()
        accountManager.login(8, statuses)
        val proxy = startNext<LoginProxyActivity>().get()
        // The wait ends when the sign-in screen is started or as soon as the listener reports
        // anything past OPENING, so an early failure stops it too.
        awaitMain { shadowOf(proxy).peekNextStartedActivityForResult() != null || statuses.seen.any { it.first != LoginSessionStatus.OPENING } }
        val signIn = shadowOf(proxy).nextStartedActivityForResult
        // The statuses seen so far serve as the failure message, so a proxy that failed before
        // starting the hub shows how it ended.
        assertEquals(statuses.seen.toString(), "com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn?.intent?.component?.className)
        // signIn cannot be null here, because the assertion above matched its class name.
        shadowOf(proxy).receiveResult(signIn.intent, resultCode, data)
        return statuses.await()
    }

    @Test
    fun signInScreensAccountIsExchangedForALoggedInToken() {
        LoginRun().use { run ->
            // The signed-in account as Play services build it (GoogleSignInAccount's own factory, zaa in 20.7.0).
            val expires = System.currentTimeMillis() / 1000 + 3600
            val account = GoogleSignInAccount.zaa("g-1", "google-id-token-1", "ann@example.com", "Ann", null, null, null, expires, "g-1", emptySet<Scope>())
            // The account and a success status travel as extras of the result intent.
            val answer = Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)

            assertEquals(LoginSessionStatus.TOKEN_AVAILABLE to null, run.googleLogin(Activity.RESULT_OK, answer))
            assertEquals(8, AccountManager.getLoginPlatformType())
            val exchange = run.server.received.single { it.path == "/oauth/token/google/exchange" }
            // The exchange sends the ID token, the account's second argument, under
            // google_access_token rather than under an ID-token key.
            assertEquals("google-id-token-1", exchange.form["google_access_token"])
        }
    }

    @Test
    fun cancelOnTheSignInScreenReachesTheListener() {
        LoginRun().use { run ->
            assertEquals(LoginSessionStatus.CLOSED_WITH_ERROR to CommonError.USER_CANCELLED, run.googleLogin(Activity.RESULT_CANCELED, null))
        }
    }
}
