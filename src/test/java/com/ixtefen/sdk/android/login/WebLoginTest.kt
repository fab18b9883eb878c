/*
 * Drives the web-based logins from start to end under Robolectric. Each test opens a LoginRun,
 * calls AccountManager.login with a platform number and a Statuses listener, and acts as the user
 * on the sign-in page. It then blocks on Statuses.await for the final status and error pair.
 * Platform 1 is answered through LoginRun.signInOnWebPage. Platform 8 without Play services goes
 * through LoginProxyActivity: the URL is taken from the browser-tab intent that activity starts,
 * and the redirect is sent back to it with newIntent.
 */
package com.ixtefen.sdk.android.login

import android.content.Intent
import android.net.Uri
import com.ixtefen.sdk.android.awaitMain
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.ui.LoginProxyActivity
import com.ixtefen.sdk.android.model.MSDKError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebLoginTest {

    /** A platform-1 login in which the user posts [account] on the sign-in page. */
    private fun webLogin(run: LoginRun, account: String): Pair<LoginSessionStatus, MSDKError?> {
        val statuses = Statuses()
        // The login is started before the page is answered, and await then waits for the status
        // that closes it.
        run.accountManager.login(1, statuses)
        run.signInOnWebPage(account)
        return statuses.await()
    }

    @Test
    fun webSignInExchangesTheCodeForALoggedInToken() {
        LoginRun().use { run ->
            assertEquals(LoginSessionStatus.TOKEN_AVAILABLE to null, webLogin(run, "alice"))
            // The platform type comes from AccountManager's static state, so it reflects the login
            // that just finished.
            assertEquals(1, AccountManager.getLoginPlatformType())
            assertTrue(run.server.received.any { it.path == "/oauth/token/exchange" })
        }
    }

    @Test
    fun deniedWebSignInReachesTheListener() {
        LoginRun().use { run ->
            val (status, error) = webLogin(run, "deny")
            assertEquals(LoginSessionStatus.CLOSED_WITH_ERROR, status)
            assertEquals(LoginError.USER_BANNED, error)
        }
    }

    @Test
    fun googleWithoutPlayServicesSignsInInTheBrowserTab() {
        LoginRun().use { run ->
            run.installBrowser()
            val statuses = Statuses()
            run.accountManager.login(8, statuses)
            val proxy = run.startNext<LoginProxyActivity>()
            // peekNextStartedActivity does not remove the intent, so the wait leaves it in place
            // for nextStartedActivity below to take.
            awaitMain { shadowOf(proxy.get()).peekNextStartedActivity() != null }
            val tab = shadowOf(proxy.get()).nextStartedActivity

            // The browser posts the user's sign-in and follows the redirect back into the app.
            val redirect = signInOnPage(tab.data.toString(), "bob")
            // Sending the redirect through newIntent hands it to the proxy that is already
            // running, and that proxy completes the login.
            proxy.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(redirect)))

            assertEquals(LoginSessionStatus.TOKEN_AVAILABLE to null, statuses.await())
            assertEquals(8, AccountManager.getLastLoginRecord()!!.loginPlatform)
        }
    }
}
