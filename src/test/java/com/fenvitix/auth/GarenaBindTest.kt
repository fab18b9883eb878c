/*
 * Covers binding a signed-in guest to an account through the plug-in's web sign-in. It then runs
 * the GarenaExtend calls that complete the bind, list bound accounts and reset the guest. Two
 * failures are also checked: binding with no session, and the bind listener receiving a null
 * error.
 */
package com.fenvitix.auth

import com.fenvitix.GameRun
import com.fenvitix.GameRun.Companion.GARENA
import com.fenvitix.api.INTLBaseParams
import com.fenvitix.api.auth.INTLAuthPluginResult
import com.fenvitix.extend.GarenaExtend
import com.ixtefen.sdk.android.awaitMain
import com.ixtefen.sdk.android.login.AccountManager
import com.ixtefen.sdk.android.login.model.LoginToken
import com.ixtefen.sdk.android.model.MSDKError
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GarenaBindTest {

    @Test
    fun guestBindsAGarenaAccountThenReadsItsBindingsAndResetsTheGuest() {
        GameRun().use { run ->
            run.guestLogin()
            // The guest's open id is kept before binding, so the binding list can be checked
            // against it.
            val guestOpenId = AccountManager.getLastLoginRecord()!!.openId!!
            run.plugin<GarenaAuth>(GarenaAuth::class.java.name).login(run.params(103, "b1", GARENA), "")
            run.webSignIn(run.startNext(), "alice")

            val bound = run.await("b1")
            assertEquals(106, bound.observerId)
            val data = JSONObject((bound.result as INTLAuthPluginResult).plugin_data_)
            assertFalse(data.getBoolean("is_bind_channel"))
            assertEquals("v2", data.getString("guest_bind_version"))
            assertTrue(data.getString("garena_sns_token").isNotEmpty())

            // The game tells the plug-in the binding is done: the Garena user now signs in to the guest's account.
            val extend = run.plugin<GarenaExtend>(GarenaExtend::class.java.name)
            // The session swap happens only after onBindCompleted: the test waits for the login
            // platform type to read 1, then checks that the exchange endpoint was called.
            extend.onBindCompleted("""{"isSuccess":true}""", "e1")
            awaitMain { AccountManager.getLoginPlatformType() == 1 }
            assertTrue(run.server.received.any { it.path == "/api/v1/oauth/guest/swap:exchange_session" })

            extend.requestPlatformBindingInfo("{}", "e2")
            val info = run.await("e2")
            // The extend call answers on observer 1301, and its ret_msg_ holds the bindings as
            // JSON rather than an error text.
            assertEquals(1301 to 0, info.observerId to info.result.ret_code_)
            val accounts = JSONObject(info.result.ret_msg_).getJSONArray("bound_accounts")
            assertEquals(setOf("Garena", "Guest"), (0 until accounts.length()).map { accounts.getJSONObject(it).getString("platform") }.toSet())
            // Account ids run past 2^31.
            assertEquals(guestOpenId.toLong(), accounts.getJSONObject(0).getLong("uid"))
            assertTrue(guestOpenId.toLong() > Int.MAX_VALUE)

            // Resetting the guest answers 0, and afterwards a new AccountManager finds no guest
            // account stored.
            extend.resetGuest("{}", "e3")
            assertEquals(0, run.await("e3").result.ret_code_)
            assertFalse(AccountManager(run.game).hasGuestAccount())
        }
    }

    @Test
    fun bindingWithoutASessionOrWithANullErrorIsReported() {
        GameRun().use { run ->
            run.plugin<GarenaAuth>(GarenaAuth::class.java.name).login(run.params(103, "n1", GARENA), "")
            assertEquals(101 to 10, run.await("n1").let { it.observerId to it.result.ret_code_ })

            // The bind listener is built by reflection with a null token, and onFailure is then
            // invoked with a null error.
            val listener = Class.forName("com.fenvitix.auth.GarenaBind\$INTLGarenaBindListener")
                .getConstructor(INTLBaseParams::class.java, AccountManager::class.java, LoginToken::class.java)
                .apply { isAccessible = true }
                .newInstance(run.params(103, "n2", GARENA), AccountManager(run.game), null)
            listener.javaClass.getMethod("onFailure", MSDKError::class.java).invoke(listener, null)
            val failed = run.await("n2").result
            assertEquals(101 to 9999, run.await("n2").observerId to failed.ret_code_)
            // A null error is reported as 9999 with third code -1, the same as the auth listener's
            // close with no error.
            assertEquals(-1, failed.third_code_)
        }
    }
}
