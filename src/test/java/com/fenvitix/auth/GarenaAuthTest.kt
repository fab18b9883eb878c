package com.fenvitix.auth

import android.content.pm.PackageInfo
import com.fenvitix.GameRun
import com.fenvitix.GameRun.Companion.GARENA
import com.fenvitix.GameRun.Companion.GUEST
import com.fenvitix.api.INTLBaseParams
import com.fenvitix.api.auth.INTLAuth
import com.fenvitix.api.auth.INTLAuthPluginResult
import com.ixtefen.sdk.android.login.AccountManager
import com.ixtefen.sdk.android.login.listener.OnLoginListener
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GarenaAuthTest {

    /**
     * Built by class name, as the framework builds it; the default sequence id does not matter,
     * because results carry the id from params.
     */
    private fun GameRun.auth() = plugin<GarenaAuth>(GarenaAuth::class.java.name)

    @Test
    fun guestSignInReportsTheTokenAndASecondSignInRestoresTheSession() {
        GameRun().use { run ->
            val first = run.guestLogin("s1")
            // The SDK's last login record holds the token the plug-in should pass on, so the
            // checks compare against it rather than fixed values.
            val token = AccountManager.getLastLoginRecord()!!
            // Successful sign-ins arrive on observer 106 here, while failures and refusals in the
            // other tests arrive on 101.
            assertEquals(106, first.observerId)
            val result = first.result as INTLAuthPluginResult
            assertEquals(0, result.ret_code_)
            assertEquals(token.openId, result.channel_openid_)
            val data = JSONObject(result.plugin_data_)
            assertEquals(token.accessToken, data.getString("token"))
            assertEquals(token.openId, data.getString("uid"))
            val extra = JSONObject(result.extra_json_)
            assertEquals("Guest", extra.getString("subChannel"))
            // A first guest sign-in reports autoLoginFlags false; the repeat with the same sub
            // channel reports true.
            assertFalse(extra.getBoolean("autoLoginFlags"))

            // The same sub channel again: the stored session is restored, the game keeps its sign-in.
            run.auth().login(run.params(101, "s2", GUEST), "")
            val second = run.await("s2").result as INTLAuthPluginResult
            assertTrue(JSONObject(second.extra_json_).getBoolean("autoLoginFlags"))
        }
    }

    @Test
    fun autoSignInSignOutAndTimeout() {
        GameRun().use { run ->
            val auth = run.auth()
            // Before any sign-in there is no stored session, so auto sign-in answers 10.
            auth.autoLogin(run.params(102, "a0", GUEST), "")
            assertEquals(10, run.await("a0").result.ret_code_)

            // guestLogin stores a session, so the next auto sign-in succeeds on 106 with the same
            // access token the record holds.
            run.guestLogin()
            auth.autoLogin(run.params(102, "a1", GUEST), "")
            val auto = run.await("a1")
            assertEquals(106, auto.observerId)
            assertEquals(AccountManager.getLastLoginRecord()!!.accessToken, JSONObject((auto.result as INTLAuthPluginResult).plugin_data_).getString("token"))

            // Sign-out answers on observer 105 with 0. It clears both the SDK's session and the
            // framework's kept auth result, and it reaches the server's /oauth/logout.
            auth.logout(run.params(107, "o1", GUEST))
            val out = run.await("o1")
            assertEquals(105, out.observerId)
            assertEquals(0, out.result.ret_code_)
            assertFalse(AccountManager.isLoggedIn())
            assertNull(INTLAuth.getAuthResult())
            assertTrue(run.server.received.any { it.path == "/oauth/logout" })

            // The framework waits longer when the sign-in goes through the platform's app.
            assertEquals(INTLAuth.DEFAULT_AUTH_OVER_TIME, auth.getAuthOverTime())
            // Installing a package with this name raises the timeout from the default to 45, so
            // the plug-in reads it from the package manager.
            shadowOf(run.game.packageManager).installPackage(PackageInfo().apply { packageName = "com.ixtefen.gaslite" })
            assertEquals(45, auth.getAuthOverTime())
        }
    }

    @Test
    fun subChannelRules() {
        GameRun().use { run ->
            val auth = run.auth()
            // Twitter is not a sub channel this plug-in accepts, so the answer is 11.
            auth.login(run.params(101, "u1", """{"subChannel":"Twitter"}"""), "")
            assertEquals(11, run.await("u1").result.ret_code_)

            run.guestLogin()
            // Binding to the sub channel of the current session is refused.
            auth.login(run.params(103, "b1", GUEST), "")
            // Method 103 with the Guest sub channel while a guest session is open is answered on
            // observer 101 with 11, and third_code_ carries the SDK's invalid-parameters code.
            val refused = run.await("b1").result
            assertEquals(101, run.await("b1").observerId)
            assertEquals(11, refused.ret_code_)
            assertEquals(CommonError.INVALID_PARAMETERS.code, refused.third_code_)
        }
    }

    /** The session statuses the sign-in listener hears, as the SDK reports them, and what the game hears. */
    @Test
    fun sessionStatusesMapToTheGamesCodes() {
        GameRun().use { run ->
            val listenerClass = Class.forName("com.fenvitix.auth.GarenaAuth\$INTLGarenaAuthListener")
            val constructor = listenerClass.getConstructor(INTLBaseParams::class.java).apply { isAccessible = true }
            // Each call builds a listener for its own sequence id and returns the (observer,
            // ret_code, third_code) triples heard for that id, so an empty list means nothing was
            // reported.
            fun hear(seqId: String, status: LoginSessionStatus?, error: MSDKError?) =
                (constructor.newInstance(run.params(101, seqId, GARENA)) as OnLoginListener).onSessionStatusChanged(status!!, error)
                    .let { run.heard.filter { it.seqId == seqId }.map { it.observerId to it.result.ret_code_ to it.result.third_code_ } }

            // A user cancel becomes 2 with third code 1002. A network error becomes 9999 with the
            // SDK error's own code, and a close with no error becomes 9999 with -1.
            assertEquals(listOf(101 to 2 to 1002), hear("c1", LoginSessionStatus.CLOSED_WITH_ERROR, CommonError.USER_CANCELLED))
            assertEquals(listOf(101 to 9999 to CommonError.NETWORK_EXCEPTION.code),
                hear("c2", LoginSessionStatus.CLOSED_WITH_ERROR, CommonError.NETWORK_EXCEPTION))
            assertEquals(listOf(101 to 9999 to -1), hear("c3", LoginSessionStatus.CLOSED, null))
            // OPENING is reported to nobody.
            assertEquals(emptyList<Any>(), hear("c4", LoginSessionStatus.OPENING, null))
            // A usable status with no stored token is still a failure.
            assertEquals(listOf(101 to 9999 to 9999), hear("c5", LoginSessionStatus.TOKEN_AVAILABLE, null))
        }
    }
}
