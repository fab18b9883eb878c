package com.ixtefen.sdk.android

import android.app.Application
import android.content.ComponentName
import android.content.pm.PackageManager
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import backend.BackendServer
import com.ixtefen.sdk.android.utils.MetaDataProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * What Android does at process start for the SDK: it creates the manifest's startup provider.
 * Robolectric keeps library singletons between tests, so those a new process would not have
 * (androidx.startup's AppInitializer, the SDK's settings) are dropped first.
 */
object SdkStart {
    fun start(): Application {
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        MSDK::class.java.getDeclaredField("configsValue").apply { isAccessible = true }.set(null, null)
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getProviderInfo(
            ComponentName(app, InitializationProvider::class.java), PackageManager.GET_META_DATA
        )
        Robolectric.buildContentProvider(InitializationProvider::class.java).create(info)
        return app
    }

    /** Starts the SDK with its backend stand-in running and the SDK pointed at it. */
    fun startWithBackend(): BackendServer {
        start()
        MSDK.setConfigs(MSDKConfigs.Builder().setDebugEnable(false).build())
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
