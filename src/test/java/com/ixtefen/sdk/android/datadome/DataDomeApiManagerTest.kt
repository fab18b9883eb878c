/*
 * Tests DataDome protection of SDK calls against the local backend. The first test makes a signed
 * device-id call through DataDomeApiManager.request and expects a generated id. The other two send
 * a request on a background thread through a client the backend challenges, wait on the main
 * looper for the captcha activity it opens, then solve or cancel it and check the HTTP code the
 * call ends with, the listener events, and the cookie sent on the retry. captchaController keeps
 * the captcha screen's controller so each test can take it down after acting on it.
 */
package com.ixtefen.sdk.android.datadome

import co.datadome.sdk.CaptchaActivity
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.SdkStart
import com.ixtefen.sdk.android.awaitMain
import com.ixtefen.sdk.android.deviceId.api.DeviceFingerprintData
import com.ixtefen.sdk.android.deviceId.api.DeviceIdApi
import com.ixtefen.sdk.android.deviceId.api.DeviceIdRequest
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.BodySignatureProvider
import com.ixtefen.sdk.android.http.RetrofitFactory
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors
import java.util.concurrent.Future

@RunWith(RobolectricTestRunner::class)
class DataDomeApiManagerTest {

    @Test
    fun protectedCallReachesTheBackend() {
        SdkStart.startWithBackend().use {
            val retrofit = RetrofitFactory.createSignatureRetrofit(ApiHostType.COMMON, BodySignatureProvider())

            val result = runBlocking {
                // The block's value comes back wrapped in a Result, which unwrap opens.
                DataDomeApiManager.request<DeviceIdApi, String>(retrofit) { api ->
                    api.generateDeviceId(DeviceIdRequest(DeviceFingerprintData())).body()!!.data!!.deviceId!!
                }
            }

            assertTrue(result.unwrap().startsWith("d"))
        }
    }

    @Test
    fun solvedCaptchaRetriesTheCallAndKeepsTheCookie() {
        SdkStart.startWithBackend().use { server ->
            val events = mutableListOf<String>()
            // The call must start before the captcha screen is looked for, since its challenge is
            // what opens the screen; its outcome is only read after the captcha is handled.
            val call = callAsBlockedClient("${server.baseUrl}/any", events)

            val captcha = captchaScreen()
            // The captcha web view loads the backend's /captcha page.
            assertEquals("${server.baseUrl}/captcha", shadowOf(captcha.findViewById<android.webkit.WebView>(co.datadome.sdk.R.id.webview)).lastLoadedUrl)
            // solve gets a Set-Cookie style value; the retried request sends only its name and
            // value, datadome=solved, as the Cookie header.
            captcha.solve("datadome=solved; Max-Age=60; Path=/")
            // The screen is taken through pause, stop and destroy as it would be when it closes on
            // a device.
            captchaController!!.pause().stop().destroy()

            assertEquals(404, call.get()) // retried past the edge, to a path the backend does not have
            assertEquals(listOf("success"), events)
            assertEquals("datadome=solved", server.received.last().header("Cookie"))
        }
    }

    @Test
    fun cancelledCaptchaTellsTheListener() {
        SdkStart.startWithBackend().use { server ->
            val events = mutableListOf<String>()
            val call = callAsBlockedClient("${server.baseUrl}/any", events)

            captchaScreen()
            // Pressing back cancels: the call ends with the challenge's 403 and the listener hears
            // cancelled only.
            captchaController!!.get().onBackPressed()
            captchaController!!.pause().stop().destroy()

            assertEquals(403, call.get())
            assertEquals(listOf("cancelled"), events)
        }
    }

    private var captchaController: org.robolectric.android.controller.ActivityController<CaptchaActivity>? = null

    /** The captcha screen the protected call opened, as the device would show it. */
    private fun captchaScreen(): CaptchaActivity {
        var intent: android.content.Intent? = null
        // Waits until an activity start is recorded on the application and keeps its intent; the
        // lambda's value is whether one was found.
        awaitMain { shadowOf(MSDK.application).nextStartedActivity?.also { intent = it } != null }
        return Robolectric.buildActivity(CaptchaActivity::class.java, intent).setup().also { captchaController = it }.get()
    }

    /** Calls [url] on a network thread as a client the DataDome edge challenges. */
    private fun callAsBlockedClient(url: String, events: MutableList<String>): Future<Int> {
        val client = client(events)
        // A new single-thread executor per call keeps the blocking execute off the main thread,
        // which awaitMain keeps idling meanwhile.
        return Executors.newSingleThreadExecutor().submit<Int> {
            client.newCall(Request.Builder().url(url).build()).execute().use { it.code }
        }
    }

    private fun client(events: MutableList<String>): OkHttpClient {
        // The COMMON Retrofit is wrapped with the listener and FORCE_USER_AGENT, and its call
        // factory is cast to OkHttpClient so a plain request can be sent outside any API
        // interface.
        val retrofit = RetrofitFactory.getRetrofit(ApiHostType.COMMON)
        val listener = object : OnDataDomeListener {
            override fun onSuccess() { events += "success" }
            override fun onCancelled() { events += "cancelled" }
        }
        return DataDomeApiManager.buildDataDomeRetrofit(retrofit, listener, DataDomeApiManager.FORCE_USER_AGENT)
            .callFactory() as OkHttpClient
    }
}
