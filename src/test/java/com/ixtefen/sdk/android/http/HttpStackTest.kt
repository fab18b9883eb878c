/*
 * Exercises the SDK's HTTP stack against a local backend started by SdkStart.startWithBackend.
 * That backend records every request and lets a test add routes, and each `use` block closes it.
 * Clients come from HttpClientManager.buildClient, so cookie storages and backup-host providers
 * registered before building apply to them. The tests cover signed Retrofit calls, cookie round
 * trips, fallback to a backup host, error reports that hide cookie values, ApiHost base-URL rules,
 * and a WebView that switches to the backup host.
 */
package com.ixtefen.sdk.android.http

import android.app.Activity
import android.webkit.WebView
import backend.BackendResponse
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.SdkStart
import com.ixtefen.sdk.android.exts.loadUrlWithAutoSwitch
import com.ixtefen.sdk.android.log.ExceptionReportHandler
import com.ixtefen.sdk.android.log.ExceptionReporter
import com.ixtefen.sdk.android.logging.gop.api.GopLoggingApi
import com.ixtefen.sdk.android.model.ApiHost
import com.ixtefen.sdk.android.model.ApiProductionHost
import kotlinx.coroutines.runBlocking
import okhttp3.Cookie
import okhttp3.HttpUrl
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HttpStackTest {

    @Test
    fun signedCallReachesTheBackendThroughTheSdkClient() {
        SdkStart.startWithBackend().use { server ->
            val result = runBlocking { GopLoggingApi.getConfig(42u) }

            // The config the backend returns has status 1.
            assertEquals(1, result.unwrap().status)
            val request = server.received.last()
            // The last recorded request must pass the backend's signature check and carry app_id
            // 100067 and the SDK's User-Agent prefix.
            assertTrue(request.formSigned())
            assertEquals("100067", request.form["app_id"])
            assertTrue(request.header("User-Agent")!!.startsWith("GarenaMSDK/5.12.1("))
        }
    }

    @Test
    fun cookiesOfTheServerAreKeptAndSentBack() {
        SdkStart.startWithBackend().use { server ->
            server.route("GET", "/cookie") {
                BackendResponse.json(mapOf("platform" to 3), headers = listOf("Set-Cookie" to "session=s1; Path=/"))
            }
            val storage = MemoryCookieStorage()
            // Registered before buildClient so that the built client uses this storage.
            HttpClientManager.addCookieStorage(storage)
            val client = HttpClientManager.buildClient().build()

            // The first call stores the cookie and the second sends it back. The Cookie header
            // holds only "session=s1", without the Path attribute.
            repeat(2) { client.newCall(Request.Builder().url("${server.baseUrl}/cookie").build()).execute().close() }

            assertEquals(3, storage.platform)
            assertEquals("session=s1", server.received.last().header("Cookie"))
        }
    }

    @Test
    fun unknownHostGoesToItsBackupHost() {
        SdkStart.startWithBackend().use { server ->
            HttpClientManager.addBackupHostProvider { host -> if (host == "unresolvable.example") "127.0.0.1" else null }
            // Only the host is replaced and the port is kept, so the request can reach the server
            // only through the backup host.
            val url = server.baseUrl.replace("127.0.0.1", "unresolvable.example") + "/api/msdk/v2/info/log/requirements"

            HttpClientManager.buildClient().build().newCall(Request.Builder().url(url).build()).execute().close()

            // single() also proves that exactly one request arrived.
            assertEquals("/api/msdk/v2/info/log/requirements", server.received.single().path)
        }
    }

    @Test
    fun serverErrorsAreReportedWithoutCookieValues() {
        SdkStart.startWithBackend().use { server ->
            server.route("GET", "/boom") { BackendResponse.error(500, "server_error") }
            val reported = mutableListOf<Throwable>()
            // Replaces the global report handler so that whatever the HTTP layer reports is
            // captured.
            ExceptionReporter.reportHandler = object : ExceptionReportHandler {
                override fun e(e: Throwable) { reported += e }
            }

            HttpClientManager.buildClient().build()
                .newCall(Request.Builder().url("${server.baseUrl}/boom").header("Cookie", "token=t0p").build()).execute().close()

            val message = reported.single().message!!
            assertTrue(message.contains("responds code 500") && message.contains("Cookie - token"))
            assertFalse(message.contains("t0p"))
        }
    }

    @Test
    fun httpErrorOfAReportIsNotThrown() {
        SdkStart.startWithBackend().use {
            // The logging API is built straight from RetrofitFactory; the test passes as long as
            // report returns without throwing.
            val api = RetrofitFactory.getRetrofit(ApiHostType.GOP_LOGGING).create(GopLoggingApi::class.java)
            // An empty log is refused (400); the call still ends normally.
            runBlocking { api.report(emptyMap(), 1L, "") }
        }
    }

    @Test
    fun hostRules() {
        SdkStart.start()
        val loopback = ApiHost(productionHost = ApiProductionHost("x"), overrideHost = { "http://127.0.0.1:5000" })
        assertEquals("http://127.0.0.1:5000", loopback.baseUrl())
        assertEquals("", ApiHost(productionHost = ApiProductionHost("x"), overrideHost = { "https://a.example/path" }).baseUrl())

        val production = ApiProductionHost("service-host.example", "backup-host.example")
        // The provider swaps the production domain and keeps the first label:
        // 100067.service-host.example becomes 100067.backup-host.example. A host outside that
        // domain gives null.
        assertEquals("100067.backup-host.example", production.backupHostProvider().getBackupHost("100067.service-host.example"))
        assertEquals(null, production.backupHostProvider().getBackupHost("other.example"))
    }

    @Test
    fun webViewSwitchesToTheBackupHostWhenTheHostDoesNotResolve() {
        SdkStart.start()
        val webView = WebView(Robolectric.buildActivity(Activity::class.java).setup().get())

        // The service host is expected not to resolve, so the same path and query are loaded on
        // the backup host and that URL is returned.
        val result = runBlocking { webView.loadUrlWithAutoSwitch("https://100067.service-host.example/page?a=1") }

        assertEquals(Result.Success("https://100067.backup-host.example/page?a=1"), result)
        assertEquals("https://100067.backup-host.example/page?a=1", shadowOf(webView).lastLoadedUrl)
    }

    /**
     * Keeps cookies in memory and remembers the platform last passed with them; -1 until the first
     * save.
     */
    private class MemoryCookieStorage : CookieStorage {
        private val cookies = mutableListOf<Cookie>()
        var platform = -1
        /**
         * Returns every stored cookie for any URL, as a copy of the list.
         */
        override fun getCookies(url: HttpUrl) = cookies.toList()
        override fun saveCookies(cookies: List<Cookie>, platform: Int) {
            this.cookies += cookies
            this.platform = platform
        }
        override fun clearCookies() = cookies.clear()
    }
}
