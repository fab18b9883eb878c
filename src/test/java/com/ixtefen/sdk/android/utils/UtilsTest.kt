/*
 * Checks small utilities: the event bus dropping observers that return FINISHED, the clipboard
 * copy with its toast, and the report of missing Play services. The last test has FileLogger write
 * an encrypted log file, which is read back through TextFileFactory. Tests whose effect shows on
 * the main thread wait with awaitMain.
 */
package com.ixtefen.sdk.android.utils

import android.content.ClipboardManager
import android.content.Context
import com.ixtefen.sdk.android.SdkStart
import com.ixtefen.sdk.android.awaitMain
import com.ixtefen.sdk.android.googleplay.utils.GooglePlayServiceChecker
import com.ixtefen.sdk.android.log.FileLogger
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.LogMessage
import com.ixtefen.sdk.android.security.TestAndroidKeyStore
import com.ixtefen.sdk.android.security.TextFileFactory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun finishedObserversLeaveTheEventBus() {
        val calls = mutableListOf<String>()
        val once = object : InternalEventBus.Observer {
            override fun onEvent(event: Int) = InternalEventBus.EventResult.FINISHED.also { calls += "once $event" }
        }
        val always = object : InternalEventBus.Observer {
            override fun onEvent(event: Int) = InternalEventBus.EventResult.CONTINUE.also { calls += "always $event" }
        }
        InternalEventBus.register(once)
        InternalEventBus.register(always)

        // Observers are called in registration order. The first send reaches both and removes
        // once, so the second reaches only always, which gives three calls.
        InternalEventBus.sendEvent(Events.LOGIN)
        InternalEventBus.sendEvent(Events.LOGOUT)
        // always returns CONTINUE and so stays on the shared bus object until it is unregistered
        // here.
        InternalEventBus.unregister(always)

        assertEquals(listOf("once 1", "always 1", "always 2"), calls)
    }

    @Test
    fun copiedTextIsOnTheClipboardAndTheUserIsTold() {
        val app = SdkStart.start()

        DeviceUtils.copyTextToClipboard("code", "ABC-123")
        // The test waits for the toast to show before checking both it and the clipboard.
        awaitMain { ShadowToast.getLatestToast() != null }

        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("ABC-123", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun playServicesAreReportedMissingWhenTheDeviceHasNone() {
        SdkStart.start()
        assertEquals(CommonError.UNSUPPORTED_OPERATION, GooglePlayServiceChecker.getServiceState().getErrorInfo())
    }

    @Test
    fun fileLoggerWritesDatedEncryptedLogsStartingWithTheSystemInfo() {
        SdkStart.start()
        // Installs a test key store, which the encrypted log file written below depends on.
        TestAndroidKeyStore.install()
        val logger = FileLogger()

        logger.logToFile("tag", LogMessage("hello", LogMessage.Severity.DEBUG))
        awaitMain { logger.getLogFiles().isNotEmpty() }
        val text = runBlocking { TextFileFactory.createTextFile(logger.getLogFiles().single(), true).readTextAsync() }!!

        assertTrue(logger.getLogFiles().single().name.endsWith("_crypto.log"))
        assertTrue(text.startsWith("MSDK version: 5.12.1\n"))
        assertTrue(text.trimEnd().endsWith("tag DEBUG hello"))
    }
}
