/*
 * Runs a full guest login through LoginRun. AccountManager.login with platform 4 records a
 * LoginProxyActivity start, and the test starts that activity as Android would. Statuses then
 * waits for the first status after OPENING. The test checks the login state, the single event
 * sent, the stored guest account, and the two backend calls made in order: register, then token
 * grant.
 */
package com.ixtefen.sdk.android.login

import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.ui.LoginProxyActivity
import com.ixtefen.sdk.android.utils.InternalEventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuestLoginTest {

    @Test
    fun guestLoginRegistersAndEndsInALoggedInToken() {
        LoginRun().use { run ->
            val events = run.events()
            val statuses = Statuses()
            run.accountManager.login(4, statuses)
            // login only records the intent; startNext builds and sets up the proxy activity from
            // it, and only then does the sign-in go on.
            run.startNext<LoginProxyActivity>()

            assertEquals(LoginSessionStatus.TOKEN_AVAILABLE to null, statuses.await())
            assertTrue(AccountManager.isLoggedIn())
            assertEquals(4, AccountManager.getLoginPlatformType())
            // Exactly one event, 1, is sent during the login.
            assertEquals(listOf(1), events)
            assertTrue(run.accountManager.hasGuestAccount())
            assertEquals(
                listOf("/api/v2/oauth/guest:register", "/api/v2/oauth/guest/token:grant"),
                run.server.received.map { it.path }
            )
        }
    }
}
