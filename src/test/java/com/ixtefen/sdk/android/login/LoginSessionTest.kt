/*
 * Covers the session life cycle through LoginRun, which starts the SDK with its backend, a game
 * activity and a validated network. Most tests first log in as a guest, then exercise restore,
 * refresh, logout, the server recommendation or a stale guest. Backend traffic is checked through
 * the paths server.received recorded, and session state through AccountManager's static queries.
 * Callback-based calls are waited on with awaitResult or awaitMain, which run the main looper
 * meanwhile.
 */
package com.ixtefen.sdk.android.login

import backend.BackendResponse
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.MSDKConfigs
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.awaitMain
import com.ixtefen.sdk.android.http.ApiHostManager
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.model.RecommendedServerInfo
import com.ixtefen.sdk.android.SdkStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LoginSessionTest {

    @Test
    fun theLoginCoreStartsWithTheSdk() {
        SdkStart.start()
        MSDK.setConfigs(MSDKConfigs.Builder().build())
        // With default configs the OAuth host resolves to the production base URL for app id
        // 100067.
        assertEquals("https://100067.connect.sdkvendor.example", ApiHostManager.getHost(ApiHostType.OAUTH).baseUrl())
    }

    @Test
    fun restoreLoginReplaysTheStoredTokenAfterInspectingIt() {
        LoginRun().use { run ->
            run.guestLogin()
            // restoreLogin takes a Callback; awaitResult runs the main looper until that callback
            // fires.
            val restored = awaitResult(run.accountManager::restoreLogin)

            assertEquals(Result.SUCCESS, restored)
            // Restoring ends with an inspect call for the stored token.
            assertEquals("/oauth/token/inspect", run.server.received.last().path)
            assertTrue(AccountManager.isLoggedIn())
        }
    }

    @Test
    fun storedTokenCloseToExpiryIsRefreshed() {
        LoginRun().use { run ->
            run.guestLogin()
            val old = AccountManager.getLastLoginRecord()!!.accessToken
            // A 30-day refresh interval puts the fresh token within it, so the next login
            // refreshes the token at /oauth/token and does not reuse it.
            MSDK.setConfigs(MSDK.configs.newBuilder().overrideRefreshTokenInterval(TimeUnit.DAYS.toMillis(30)).build())

            assertEquals(LoginSessionStatus.TOKEN_AVAILABLE to null, Statuses().also { run.accountManager.login(4, it) }.await())
            assertEquals("/oauth/token", run.server.received.last().path)
            assertTrue(AccountManager.getLastLoginRecord()!!.accessToken != old)
        }
    }

    @Test
    fun logoutEndsTheSessionOnTheServerAndLocally() {
        LoginRun().use { run ->
            run.guestLogin()
            val events = run.events()
            var loggedOut: Boolean? = null
            run.accountManager.logout { loggedOut = it }
            awaitMain { loggedOut != null }

            assertEquals(true, loggedOut)
            // Logging out sends exactly one event, 2.
            assertEquals(listOf(2), events)
            assertFalse(AccountManager.isLoggedIn())
            assertNull(AccountManager.getLastLoginRecord())
            // The login platform type goes back to 0 once logged out.
            assertEquals(0, AccountManager.getLoginPlatformType())
            assertEquals("/oauth/logout", run.server.received.last().path)
        }
    }

    @Test
    fun logoutTheServerRefusesKeepsTheSession() {
        LoginRun().use { run ->
            run.guestLogin()
            // The logout route now answers 500, so logout reports false and the session stays.
            run.server.route("GET", "/oauth/logout") { BackendResponse.error(500, "server_error") }
            var loggedOut: Boolean? = null
            run.accountManager.logout { loggedOut = it }
            awaitMain { loggedOut != null }

            assertEquals(false, loggedOut)
            assertTrue(AccountManager.isLoggedIn())
        }
    }

    @Test
    fun withoutALoginThereIsNothingToRestoreOrLogOut() {
        LoginRun().use { run ->
            assertEquals(LoginError.INVALID_TOKEN.code, awaitResult(run.accountManager::restoreLogin).getErrorInfo().code)
            var loggedOut: Boolean? = null
            run.accountManager.logout { loggedOut = it }
            // This is asserted without awaitMain, so the callback must already have fired with
            // false before logout returns.
            assertEquals(false, loggedOut)
        }
    }

    @Test
    fun recommendedServerFollowsTheLocale() {
        LoginRun().use { run ->
            run.guestLogin()
            // A Thai locale yields Thailand, TH and lmjx-th.
            val info = awaitResult<RecommendedServerInfo> { LoginLocationManager.getRecommendedServer(run.game, Locale("th", "TH"), it) }

            assertEquals(RecommendedServerInfo("Thailand", "TH", "lmjx-th"), info.unwrap())
        }
    }

    @Test
    fun aGuestTheServerNoLongerKnowsIsDroppedAndReported() {
        LoginRun().use { run ->
            run.accountManager.saveGuest(com.ixtefen.sdk.android.login.model.GuestAccount("8000000099", "stale")) {}
            awaitMain { run.accountManager.hasGuestAccount() }

            val (status, error) = run.guestLogin()
            // The login closes with GUEST_LOGIN_FAILED, and the stored guest is removed.
            assertEquals(LoginSessionStatus.CLOSED_WITH_ERROR, status)
            assertEquals(LoginError.GUEST_LOGIN_FAILED, error)
            assertFalse(run.accountManager.hasGuestAccount())
        }
    }
}
