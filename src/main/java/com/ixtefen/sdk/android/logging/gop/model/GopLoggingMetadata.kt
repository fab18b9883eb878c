/*
 * Captures device, locale, network, app and SDK details in one object; the nullable constructor
 * fields are filled by the caller and default to null. Every body property is computed from SDK
 * helpers while the constructor runs, so each instance is a snapshot taken at creation, and later
 * changes on the device are not reflected. The SerializedName annotations set the keys both for
 * Gson and for fieldMap, which reads them by reflection, so a new property needs an annotation to
 * show up in either.
 */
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
import com.google.gson.annotations.SerializedName
import java.util.Locale

@JacocoExcludeGenerated
internal data class GopLoggingMetadata(
    @SerializedName("macAddress")
    val macAddress: String? = null,
    @SerializedName("location")
    val location: String? = null,
    @SerializedName("orientation")
    val orientation: String? = null,
    @SerializedName("is_rooted")
    val isRooted: Int? = null,
    @SerializedName("open_id")
    val openId: String? = null,
    @SerializedName("login_platform")
    val loginPlatform: String? = null,
    @SerializedName("login_platform_app_installed")
    val loginPlatformAppInstalled: Int? = null
) {
    /**
     * Read once so that language, locale and country agree; it must stay declared above them
     * because property initializers run in declaration order.
     */
    private val defaultLocale: Locale = LocaleUtils.locale

    @SerializedName("os")
    val os: String = "Android ${BuildEnv.Version.releaseName} (API ${BuildEnv.Version.sdkInt})"

    @SerializedName("device")
    val device: String = DeviceFingerprint.deviceName

    @SerializedName("brand")
    val brand: String = DeviceFingerprint.brandName

    @SerializedName("language")
    val language: String = defaultLocale.displayLanguage

    @SerializedName("locale")
    val locale: String = LocaleUtils.convertToString(defaultLocale)

    @SerializedName("country")
    val country: String = defaultLocale.displayCountry

    @SerializedName("ip")
    val ip: String = NetworkUtils.getIPAddress(MSDK.application)

    @SerializedName("network")
    val network: String = NetworkUtils.getNetworkName()

    @SerializedName("free_memory")
    val freeMemory: String = DeviceUtils.getFreeMemoryDisplay()

    @SerializedName("free_disk_space")
    val freeDiskSpace: String = DeviceUtils.getFreeDiskSpaceDisplay()

    @SerializedName("msdk_version")
    val msdkVersion: String = MSDK.versionName

    @SerializedName("msdk_env")
    val msdkEnv: String = MSDK.configs.environment.name

    @SerializedName("app_id")
    val appId: String = MetaDataProvider.appId

    @SerializedName("app_version")
    val appVersion: String = PackageManagerUtils.getAppVersion()

    @SerializedName("app_name")
    val appName: String = PackageManagerUtils.getAppName()

    @SerializedName("device_id")
    val deviceId: String = DeviceIdManager.getLegacyDeviceId().toString()

    // Maps each annotated field's serialized key to its non-null value, skipping fields that fail to read.
    fun fieldMap(): Map<String, Any> =
        javaClass.declaredFields.mapNotNull { field ->
            runCatching {
                // Fields without a SerializedName annotation, such as defaultLocale, get a null key and are
                // skipped.
                val key = field.getAnnotation(SerializedName::class.java)?.value
                val value = field.get(this)
                // The null check drops unset constructor fields, so GopLoggingMetadata(openId =
                // "x") yields "open_id" plus the body keys, with no "macAddress" or "location"
                // entry.
                if (key.isNullOrEmpty() || value == null) {
                    null
                } else {
                    // These pairs feed toMap, where a repeated key would keep only the last value.
                    key to value
                }
            }.getOrNull()
        }.toMap()
}
