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
 * Robolectric keeps library singletons between tests, so the one a new process would not have
 * (androidx.startup's AppInitializer) is dropped first.
 */
object SdkStart {
    fun start(): Application {
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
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
