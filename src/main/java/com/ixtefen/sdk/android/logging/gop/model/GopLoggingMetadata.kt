package com.ixtefen.sdk.android.logging.gop.model

import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.deviceId.DeviceFingerprint
import com.ixtefen.sdk.android.deviceId.DeviceIdManager
import com.ixtefen.sdk.android.utils.DeviceUtils
import com.ixtefen.sdk.android.utils.LocaleUtils
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.ixtefen.sdk.android.utils.NetworkUtils
import com.ixtefen.sdk.android.utils.PackageManagerUtils
import f5.c_2
import java.util.Locale

@JacocoExcludeGenerated
internal data class GopLoggingMetadata(
    @c_2("macAddress")
    val macAddress: String? = null,
    @c_2("location")
    val location: String? = null,
    @c_2("orientation")
    val orientation: String? = null,
    @c_2("is_rooted")
    val isRooted: Int? = null,
    @c_2("open_id")
    val openId: String? = null,
    @c_2("login_platform")
    val loginPlatform: String? = null,
    @c_2("login_platform_app_installed")
    val loginPlatformAppInstalled: Int? = null
) {
    /**
     * Read once, so language, locale and country share one snapshot; it must stay above them, as
     * initializers run in declaration order.
     */
    private val defaultLocale: Locale = LocaleUtils.getLocale()

    /**
     * Releasename 13 and sdkInt 33 give "Android 13 (API 33)".
     */
    @c_2("os")
    val os: String = "Android ${BuildEnv.Version.releaseName} (API ${BuildEnv.Version.sdkInt})"

    /**
     * Body properties are left out of equals, copy and toString, and each instance reads them once
     * when it is built.
     */
    @c_2("device")
    val device: String = DeviceFingerprint.getDeviceName()

    @c_2("brand")
    val brand: String = DeviceFingerprint.getBrandName()

    @c_2("language")
    val language: String = defaultLocale.displayLanguage

    @c_2("locale")
    val locale: String = LocaleUtils.convertToString(defaultLocale)

    @c_2("country")
    val country: String = defaultLocale.displayCountry

    @c_2("ip")
    val ip: String = NetworkUtils.getIPAddress(MSDK.application)

    @c_2("network")
    val network: String = NetworkUtils.getNetworkName()

    @c_2("free_memory")
    val freeMemory: String = DeviceUtils.getFreeMemoryDisplay()

    @c_2("free_disk_space")
    val freeDiskSpace: String = DeviceUtils.getFreeDiskSpaceDisplay()

    @c_2("msdk_version")
    val msdkVersion: String = MSDK.versionName

    @c_2("msdk_env")
    val msdkEnv: String = MSDK.configs.environment.name

    @c_2("app_id")
    val appId: String = MetaDataProvider.getAppId()

    @c_2("app_version")
    val appVersion: String = PackageManagerUtils.getAppVersion()

    @c_2("app_name")
    val appName: String = PackageManagerUtils.getAppName()

    @c_2("device_id")
    val deviceId: String = DeviceIdManager.getLegacyDeviceId().toString()

    // Maps each annotated field's serialized key to its non-null value, skipping fields that fail to read.
    fun fieldMap(): Map<String, Any> =
        javaClass.declaredFields.mapNotNull { field ->
            runCatching {
                // Fields without a c_2 annotation, such as defaultLocale, get a null key and are
                // skipped.
                val key = field.getAnnotation(c_2::class.java)?.value
                // A read that throws is dropped by runCatching instead of failing the whole map.
                val value = field.get(this)
                // Unset constructor values stay null and are left out, not mapped to null.
                if (key.isNullOrEmpty() || value == null) {
                    null
                } else {
                    key to value
                }
            }.getOrNull()
        }.toMap()
}
