package com.ixtefen.sdk.android

import android.app.Application

import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.deviceId.DeviceIdManager
import com.ixtefen.sdk.android.utils.MetaDataProvider

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object MSDK {
    @JvmStatic
    val versionName: String
        get() = "5.12.1"

    enum class Environment(val value: Int) {
        PRODUCTION(0),
        TEST(1),
        DEV(2),
        ;

        companion object {
            @JvmStatic
            fun fromValue(value: Int): Environment {
                // An unknown value falls back to TEST, not PRODUCTION. For example, fromValue(5)
                // returns TEST.
                return Environment.entries.firstOrNull { it.value == value } ?: TEST
            }
        }
    }

    /**
     * Only MSDKInitializer.create assigns this. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var application: Application
        internal set

    /**
     * This function is used to check if a platform app is installed or not.
     * @param platformId id of the platform app
     * @return true | false
     */
    @JvmStatic
    @Suppress("unused")
    fun isPlatformAppInstalled(platformId: Int): Boolean {
        return AppManager.isInstalled(platformId)
    }

    @Volatile
    private var configsValue: MSDKConfigs? = null

    @JvmStatic
    val configs: MSDKConfigs
        get() {
            // The default comes from Builder defaults on first read. Because enableDebug is unset,
            // building it reads BuildEnv.isDebuggable, which needs application set.
            if (configsValue == null) configsValue = MSDKConfigs.Builder().build()
            return configsValue!!
        }

    @JvmStatic
    fun setConfigs(configs: MSDKConfigs) {
        // Replaces the whole config object. The field is volatile, so later reads from any thread
        // see it.
        configsValue = configs
    }

    @JvmStatic
    @Suppress("unused")
    fun getChannelSource(): Int = MetaDataProvider.channelSource

    @JvmStatic
    @Suppress("unused")
    fun getDeviceID(): Long = DeviceIdManager.getLegacyDeviceId()

    @JvmStatic
    @Suppress("unused")
    fun getGOPDeviceID(callback: Callback<String>) {
        // The callback always runs on the main thread. It runs without a dispatch when the caller
        // is already on main, and it only ever receives Success here.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            val deviceId =  DeviceIdManager.getDeviceId()
            callback.onResult(Result.Success(deviceId))
        }
    }
}
