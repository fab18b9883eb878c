package com.ixtefen.sdk.android

import android.app.Application
import android.content.ComponentName
import android.content.pm.PackageManager
import androidx.core.content.FileProvider
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import backend.BackendServer
import com.ixtefen.sdk.android.logging.gop.GopLogger
import com.ixtefen.sdk.android.utils.MetaDataProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * What Android does at process start for the SDK: it creates the manifest's startup provider.
 * Robolectric keeps library singletons between tests, so what a new process would not have
 * (androidx.startup's AppInitializer, the remote-log switch and configs of an earlier test,
 * FileProvider's folders) is dropped.
 */
object SdkStart {
    fun start(): Application {
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        GopLogger::class.java.getDeclaredField("config").apply { isAccessible = true }.set(GopLogger, null)
        // FileProvider keeps the folders of the first app it saw; each test's app has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        val app = RuntimeEnvironment.getApplication()
        // No ad-id service on this device: the Facebook SDK's bind to it fails at once instead of holding
        // its event lock while waiting for a connection that a finished test's main thread never delivers.
        org.robolectric.Shadows.shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
        val info = app.packageManager.getProviderInfo(
            ComponentName(app, InitializationProvider::class.java), PackageManager.GET_META_DATA
        )
        Robolectric.buildContentProvider(InitializationProvider::class.java).create(info)
        MSDK.setConfigs(MSDKConfigs.Builder().build())
        return app
    }

    /** Starts the SDK with its backend stand-in running and the SDK pointed at it. */
    fun startWithBackend(): BackendServer {
        start()
        return BackendServer(MetaDataProvider.appId, MetaDataProvider.getAppKey()).start().also { it.connectSdk() }
    }
}

/** Runs the main looper until [done] holds, as the device's main thread would meanwhile. */
fun awaitMain(timeoutMillis: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
