/*
 * Checks what the SDK's startup provider sets up. It runs the provider through SdkStart.start()
 * and then reads the shared SDK state: the application it keeps, the base URL of each API host
 * type, the exception and log report handlers, the JavaScript interfaces offered to an SDK web
 * view, and the lifecycle given to a plain activity.
 */
package com.ixtefen.sdk.android

import android.app.Activity
import androidx.lifecycle.Lifecycle
import com.ixtefen.sdk.android.analytics.sentry.SentryReportHandler
import com.ixtefen.sdk.android.http.ApiHostManager
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.jsInterface.JsInterfaceRegistry
import com.ixtefen.sdk.android.lifecycle.lifecycle
import com.ixtefen.sdk.android.log.ExceptionReporter
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.logging.gop.GopLogger
import com.ixtefen.sdk.android.webview.InternalWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MSDKStartTest {

    @Test
    fun theStartupProviderStartsTheSdk() {
        val app = SdkStart.start()

        // assertSame: the SDK keeps the very Application the provider ran with.
        assertSame(app, MSDK.application)
        assertEquals("https://100067.service-host.example", ApiHostManager.getHost(ApiHostType.COMMON).baseUrl())
        assertEquals("https://store.example", ApiHostManager.getHost(ApiHostType.MSHOP).baseUrl())
        assertEquals("https://100067.notify.example", ApiHostManager.getHost(ApiHostType.PUSH).baseUrl())
        assertEquals("https://100067.tracker.logs.example", ApiHostManager.getHost(ApiHostType.GOP_LOGGING).baseUrl())
        assertTrue(ExceptionReporter.reportHandler is SentryReportHandler)
        assertSame(GopLogger, Logger.reportHandler)

        // The JS bridges reach every SDK web view.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Every registered provider is asked for its interfaces on a new web view built on that
        // activity, and the names from all of them are pooled before the check.
        val names = JsInterfaceRegistry.providers().flatMap { it.provide(InternalWebView(activity)) }.map { it.name }
        assertTrue(names.containsAll(listOf("msdk", "msdkWebView")))
        // Plain activities get a lifecycle from the SDK's monitor.
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
    }
}
