/*
 * Tests platform 3 login and the FacebookLogger bridge. When AccessToken holds a current session,
 * login finishes once LoginProxyActivity starts, with no screen to answer, and the Facebook token
 * is posted to the Facebook exchange endpoint. When there is no current token, the proxy starts a
 * screen for result, and the test answers it with RESULT_CANCELED. The last test checks that a
 * logged event reaches the Facebook SDK's AppEventQueue under this app's id.
 */
package com.ixtefen.sdk.android.login.facebook

import android.app.Activity
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventQueue
import com.ixtefen.sdk.android.awaitMain
import com.ixtefen.sdk.android.login.AccountManager
import com.ixtefen.sdk.android.login.LoginRun
import com.ixtefen.sdk.android.login.Statuses
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.ui.LoginProxyActivity
import com.ixtefen.sdk.android.model.CommonError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class FacebookLoginTest {

    /** The session the Facebook app leaves behind once the user has signed in there. */
    private fun facebookSession(token: String) = AccessToken(
        token, FacebookSdk.getApplicationId(), "fb-user-1", listOf("public_profile"), null, null, null,
        Date(System.currentTimeMillis() + 3_600_000), Date(), null,
    )

    @Test
    fun facebookTokenIsExchangedForALoggedInToken() {
        LoginRun().use { run ->
            AccessToken.setCurrentAccessToken(facebookSession("fb-token-1"))
            val statuses = Statuses()
            run.accountManager.login(3, statuses)
            run.startNext<LoginProxyActivity>()

            assertEquals(LoginSessionStatus.TOKEN_AVAILABLE to null, statuses.await())
            assertEquals(3, AccountManager.getLoginPlatformType())
            val exchange = run.server.received.single { it.path == "/oauth/token/facebook/exchange" }
            assertEquals("fb-token-1", exchange.form["facebook_access_token"])
            // The Facebook token itself is also kept as the platform access token for type 3.
            assertEquals("fb-token-1", run.accountManager.getPlatformAccessToken(3))
        }
    }

    @Test
    fun cancelInTheFacebookScreenReachesTheListener() {
        LoginRun().use { run ->
            AccessToken.setCurrentAccessToken(null)
            val statuses = Statuses()
            run.accountManager.login(3, statuses)
            val proxy = run.startNext<LoginProxyActivity>().get()
            // The Facebook screen is started for a result, so the test waits until the proxy has
            // asked for it before taking it.
            awaitMain { shadowOf(proxy).peekNextStartedActivityForResult() != null }
            val facebookScreen = shadowOf(proxy).nextStartedActivityForResult

            // A cancelled result with no data must surface as USER_CANCELLED, and nobody stays
            // logged in.
            shadowOf(proxy).receiveResult(facebookScreen.intent, Activity.RESULT_CANCELED, null)

            assertEquals(LoginSessionStatus.CLOSED_WITH_ERROR to CommonError.USER_CANCELLED, statuses.await())
            assertFalse(AccountManager.isLoggedIn())
        }
    }

    @Test
    fun appEventsGoToTheFacebookSdk() {
        LoginRun().use { run ->
            FacebookLogger.enableAutoLog(false)
            FacebookLogger.logEvent(run.game, "level_up", 2.0)

            // Turning auto-logging off must reach FacebookSdk's own flag.
            assertFalse(FacebookSdk.getAutoLogAppEventsEnabled())
            // The logged event is checked by waiting until the queue holds a key with this app's
            // id, not by a single read.
            awaitMain { AppEventQueue.getKeySet().any { it.applicationId == FacebookSdk.getApplicationId() } }
        }
    }
}
