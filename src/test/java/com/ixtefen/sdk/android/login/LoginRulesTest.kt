/*
 * Tests single login rules one at a time. WebAuthConfig should build an auth URL per scenario and
 * survive a Parcel round trip. LoginWebAuthHandler's redirect parsing should reject unknown
 * errors. FacebookAuthHandler should end the proxy when its intent has no login params.
 * LoginSharedPref should read a token stored under older JSON field names.
 */
package com.ixtefen.sdk.android.login

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import com.ixtefen.sdk.android.SdkStart
import com.ixtefen.sdk.android.activity.ActivityResultCallerCompat
import com.ixtefen.sdk.android.awaitMain
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.facebook.FacebookAuthHandler
import com.ixtefen.sdk.android.login.model.LoginBindParams
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.storage.LoginSharedPref
import com.ixtefen.sdk.android.login.ui.LoginProxyActivity
import com.ixtefen.sdk.android.login.web.LoginWebAuthHandler
import com.ixtefen.sdk.android.login.web.model.WebAuthConfig
import com.ixtefen.sdk.android.model.CommonError
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginRulesTest {

    @Test
    fun authUrlCarriesOnlyTheScenarioOfEachCall() {
        val config = WebAuthConfig("https://page.example/?", "gop1://auth/", mapOf("client_id" to "1"), includeUserAgent = true)
        // Bind params with GUEST_SWAP add grant=true to the URL.
        assertTrue(config.toAuthUrl(LoginBindParams(1, LoginScenario.GUEST_SWAP)).contains("grant=true"))
        val normal = config.toAuthUrl(LoginParams(1))
        assertTrue(normal.contains("create_grant=true"))
        // A plain login adds create_grant=true, but not a separate grant parameter. The leading
        // "&" keeps "create_grant=true" from matching here.
        assertFalse(normal.contains("&grant=true"))

        // setDataPosition(0) rewinds the parcel so createFromParcel reads from the start.
        val parcel = Parcel.obtain().apply { config.writeToParcel(this, 0); setDataPosition(0) }
        val copy = WebAuthConfig.createFromParcel(parcel)
        assertTrue(copy.includeUserAgent)
        // captureGamePattern, not passed to the constructor, comes back false, while
        // includeUserAgent comes back true.
        assertFalse(copy.captureGamePattern)
        assertEquals(normal, copy.toAuthUrl(LoginParams(1)))
    }

    @Test
    fun redirectWithoutCodeOrKnownErrorIsInvalid() {
        SdkStart.start()
        // The redirect has neither a code nor a recognised error, so it is refused as
        // INVALID_PARAMETERS.
        val result = runBlocking { LoginWebAuthHandler.handleRedirectUri("gop100067://auth/?error=server_busy", 1) }
        assertEquals(CommonError.INVALID_PARAMETERS, result.getErrorInfo())
    }

    @Test
    fun tokenExchangeWithoutLoginParamsEndsTheProxy() {
        LoginRun().use {
            // An empty Intent gives the proxy no login params.
            val proxy = Robolectric.buildActivity(LoginProxyActivity::class.java, Intent()).setup().get()
            val handler = FacebookAuthHandler(proxy, ActivityResultCallerCompat(proxy))

            // Reaching this exchange callback fails the test, so no exchange may be attempted.
            handler.exchangeToken("facebook-token") { _, _, _ -> throw AssertionError("no exchange without params") }

            awaitMain { proxy.isFinishing }
            // The proxy finishes with RESULT_CANCELED.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(proxy).resultCode)
        }
    }

    @Test
    fun tokensStoredByTheOlderSdkKeepTheirPlatforms() {
        SdkStart.start()
        val pref = LoginSharedPref.build()
        // Raw JSON under the token key, using the field names login_platform and
        // main_active_platform.
        pref.write(
            "com.ixtefen.msdk.token",
            """{"authToken":"t","mainPlatform":0,"openId":"9","expiryTimestamp":1,"login_platform":3,"main_active_platform":8}""",
        )

        val token = pref.token!!
        // login_platform maps to loginPlatform and main_active_platform to primaryPlatform.
        assertEquals(3, token.loginPlatform)
        assertEquals(8, token.primaryPlatform)
        // An expiryTimestamp of 1 is long past, so the token is not valid.
        assertFalse(token.isValid())
    }
}
