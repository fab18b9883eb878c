/*
 * Checks that log lines reported through Logger are collected by GopLogger and uploaded to the
 * backend. The backend is first asked whether logs are required, with a signed request. The test
 * then polls the backend's recorded requests every 200 ms for up to 70 seconds, long enough to
 * pass one minute boundary, until a form whose log contains the first line shows up. Finally it
 * checks which levels were kept, that the token value was masked, and which identifying fields
 * came with the upload.
 */
package com.ixtefen.sdk.android.logging.gop

import com.ixtefen.sdk.android.SdkStart
import com.ixtefen.sdk.android.log.Logger
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GopLoggerTest {

    @Test
    fun reportedLinesAreUploadedAtTheEndOfTheirMinuteWhenTheBackendAsksForThem() {
        SdkStart.startWithBackend().use { server ->
            GopLogger.setParametersProvider(object : GopLogger.ParametersProvider {
                // The uploader gets its uid from this provider.
                override val uid: ULong = 42u
            })

            Logger.d("first access_token=abc")
            Logger.w("second")
            Logger.i("not reported")

            val end = System.currentTimeMillis() + 70_000
            var upload: Map<String, String>? = null
            while (upload == null) {
                // Throws IllegalStateException("no upload") once 70 seconds pass without a
                // matching upload.
                check(System.currentTimeMillis() < end) { "no upload" }
                Thread.sleep(200)
                upload = server.received.map { it.form }.firstOrNull { it["log"].orEmpty().contains("first") }
            }
            assertTrue(server.received.single { it.path == "/api/msdk/v2/info/log/requirements" }.formSigned())
            val log = upload["log"]!!
            // The value after access_token= is replaced by asterisks.
            assertTrue(log.contains(" D ") && log.contains("first access_token=******"))
            assertTrue(log.contains(" W ") && log.contains("second"))
            assertTrue(!log.contains("not reported") && !log.contains("abc"))
            assertTrue(upload["app_id"] == "100067" && upload.containsKey("device_id"))
        }
    }
}
