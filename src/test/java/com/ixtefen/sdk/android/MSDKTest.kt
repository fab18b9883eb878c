/*
 * Tests of the SDK's public entry points, each starting from a fresh SDK state through SdkStart:
 * configuration merged from a builder and the manifest, detection of installed platform apps by
 * package, the legacy numeric device id, and the backend-issued device id with its refresh
 * schedule. The last test runs against the backend server and counts the requests it received to
 * prove which calls were made.
 */
package com.ixtefen.sdk.android

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.core.content.edit
import com.ixtefen.sdk.android.deviceId.DeviceIdManager
import com.ixtefen.sdk.android.exts.getCryptoSharedPreferences
import com.ixtefen.sdk.android.http.ApiHostManager
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.utils.MetaDataProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MSDKTest {

    @Test
    fun configurationComesFromTheBuilderAndTheManifest() {
        SdkStart.start()
        assertFalse("an app that is not debuggable logs no debug", MSDK.configs.enableDebug)

        // Setting configs again after start applies the builder's environment, host override and
        // app key at once; the COMMON host and the metadata app key both reflect them.
        MSDK.setConfigs(
            MSDKConfigs.Builder().setEnvironment(MSDK.Environment.TEST).overrideHost("http://127.0.0.1:8080")
                .setAppKey("from-code").build()
        )

        assertEquals(MSDK.Environment.TEST, MSDK.configs.environment)
        assertEquals("http://127.0.0.1:8080", ApiHostManager.getHost(ApiHostType.COMMON).baseUrl())
        assertEquals("from-code", MetaDataProvider.getAppKey())
        assertEquals(2, MSDK.getChannelSource())
        assertEquals("5.12.1", MSDK.versionName)
    }

    @Test
    fun installedPlatformAppsAreFound() {
        val app = SdkStart.start()
        // Adding one package turns platform 3 from false to true while 6 stays false, so each
        // platform number checks only its own packages.
        assertFalse(MSDK.isPlatformAppInstalled(3))

        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.facebook.lite"
            applicationInfo = ApplicationInfo().apply { packageName = "com.facebook.lite"; enabled = true }
        })

        assertTrue(MSDK.isPlatformAppInstalled(3))
        assertFalse(MSDK.isPlatformAppInstalled(6))
    }

    @Test
    fun legacyDeviceIdIsKept() {
        SdkStart.start()
        // Two reads give the same positive id, so the id read first is kept and returned again.
        val id = MSDK.getDeviceID()
        assertTrue(id > 0)
        assertEquals(id, MSDK.getDeviceID())
    }

    @Test
    fun gopDeviceIdComesFromTheBackendOnceAndIsRefreshedWhenDue() {
        SdkStart.startWithBackend().use { server ->
            val results = mutableListOf<Result<String>>()
            // The repeat index also serves as the count to wait for: the first wait needs one
            // result, the second two.
            repeat(2) {
                MSDK.getGOPDeviceID { results += it }
                awaitMain { results.size > it }
            }

            val id = results[0].unwrap()
            assertTrue(id.startsWith("d"))
            assertEquals(results[0], results[1])
            // Both calls returned the same id, yet the server saw one generate request, so the
            // second answer came from storage.
            assertEquals(1, server.received.count { it.path.endsWith("device-id:generate") })

            // Nothing to refresh before the time the backend gave.
            runBlocking { DeviceIdManager.refreshDeviceId() }
            assertEquals(0, server.received.count { it.path.endsWith("device-id:refresh") })

            // Rewriting the stored record with a refresh time of 1, earlier than any current time,
            // makes the refresh due; the record keeps the id, so the refresh request carries it.
            MSDK.application.getCryptoSharedPreferences("com.ixtefen.msdk.SERVICE_PREF").edit {
                putString("deviceId", """{"device_id":"$id","next_refresh_time":1}""")
            }
            runBlocking { DeviceIdManager.refreshDeviceId() }
            // single fails unless exactly one refresh request reached the server.
            val refresh = server.received.single { it.path.endsWith("device-id:refresh") }
            assertEquals(id, refresh.json.get("device_id").asString)
        }
    }
}
