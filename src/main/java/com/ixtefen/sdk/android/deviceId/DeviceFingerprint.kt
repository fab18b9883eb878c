/*
 * Reads device and build properties from android.os.Build, a few Settings.Secure keys and the
 * IMEI, and returns them as plain values. It also keeps one random UUID that persists across
 * calls. Every property getter reads its source again on each access, so nothing is cached in this
 * object apart from the stored UUID. All Settings.Secure lookups go through getSettingField, which
 * returns "" when the lookup throws. DeviceIdManager.getLegacyDeviceId builds its id from
 * getAndroidId and getImei.
 */
package com.ixtefen.sdk.android.deviceId

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Build.DISPLAY
import android.os.Build.ID
import android.os.Build.MANUFACTURER
import android.os.Build.MODEL
import android.os.Build.PRODUCT
import android.os.Build.SUPPORTED_ABIS
import android.os.Build.TIME
import android.os.Build.VERSION.RELEASE
import android.os.Build.VERSION.SDK_INT
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.content.edit
import androidx.core.telephony.TelephonyManagerCompat
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.getCryptoSharedPreferences
import com.ixtefen.sdk.android.exts.getStorageNamePrefix
import com.ixtefen.sdk.android.permission.PermissionUtils
import java.util.UUID

/**
 * Mobile properties used to identify a device.
 */
object DeviceFingerprint {

    val androidReleaseVersion: String
        @JacocoExcludeGenerated
        get() = RELEASE

    val androidSdkVersion: Int
        @JacocoExcludeGenerated
        get() = SDK_INT

    val brandName: String
        @JacocoExcludeGenerated
        get() = MANUFACTURER

    val buildDate: Long
        @JacocoExcludeGenerated
        get() = TIME

    val buildDisplay: String
        @JacocoExcludeGenerated
        get() = DISPLAY

    val buildId: String
        @JacocoExcludeGenerated
        get() = ID

    /**
     * The ABIs are joined with commas and no spaces, in the order the platform lists them, for
     * example "arm64-v8a,armeabi-v7a".
     */
    val cpuABIs: String
        @JacocoExcludeGenerated
        get() = SUPPORTED_ABIS.joinToString(",")

    val deviceName: String
        @JacocoExcludeGenerated
        get() = MODEL

    val fingerprint: String
        @JacocoExcludeGenerated
        get() = Build.FINGERPRINT

    val hardware: String
        @JacocoExcludeGenerated
        get() = Build.HARDWARE

    val productName: String
        @JacocoExcludeGenerated
        get() = PRODUCT

    /**
     * Build.SOC_MANUFACTURER and Build.SOC_MODEL exist only from API 31, so older versions get ""
     * instead of reading a field that is missing there.
     */
    val socManufacturer: String
        @JacocoExcludeGenerated
        get() = if (BuildEnv.Version.isAndroid12orAbove()) Build.SOC_MANUFACTURER else ""

    val socModel: String
        @JacocoExcludeGenerated
        get() = if (BuildEnv.Version.isAndroid12orAbove()) Build.SOC_MODEL else ""

    /**
     * Returns the UUID stored under "uuid" in the store named by the storage prefix. On the first
     * call it creates the UUID and saves it, so later calls get the same value until that store is
     * cleared.
     */
    fun getRandomUUID(): String {
        val prefs = MSDK.application.getCryptoSharedPreferences(
            MSDK.getStorageNamePrefix()
        )
        var uuid = prefs.getString("uuid", "")
        // A missing value (null) and a stored empty string are both treated as absent, and a fresh
        // UUID replaces them.
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString()
            prefs.edit {
                putString(
                    "uuid",
                    uuid
                )
            }
        }
        return uuid
    }

    /**
     * Each of these getters returns the raw Settings.Secure value for its fixed key. The result is
     * "" only when the lookup throws.
     */
    fun getGcboosterUUID(context: Context): String {
        return getSettingField(context, "gcbooster_uuid")
    }

    fun getMqsUUID(context: Context): String {
        return getSettingField(context, "key_mqs_uuid")
    }

    fun getAdAAID(context: Context): String {
        return getSettingField(context, "ad_aaid")
    }

    /**
     * DeviceIdManager.getLegacyDeviceId hashes this value, and an empty result there is replaced
     * with a random hash.
     */
    fun getAndroidId(context: Context): String {
        return getSettingField(context, "android_id")
    }

    /**
     * Returns "" when READ_PHONE_STATE is not granted, when the system service is not a
     * TelephonyManager, when TelephonyManagerCompat returns null, or when the call throws
     * SecurityException. Other exceptions are not caught.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getImei(context: Context): String {
        var imei = ""
        if (PermissionUtils.checkReadPhoneStatePermission(context)) {
            try {
                val service = context.getSystemService(Context.TELEPHONY_SERVICE)
                imei =
                    (service as? TelephonyManager)?.let { TelephonyManagerCompat.getImei(it) }
                        ?: ""
            } catch (se: SecurityException) {
                // IMEI stays empty
            }
        }
        return imei
    }

    /**
     * Any Exception from the resolver lookup is turned into "", so callers never see a failure
     * from it.
     */
    private fun getSettingField(context: Context, key: String): String {
        return try {
            Settings.Secure.getString(context.contentResolver, key)
        } catch (e: Exception) {
            ""
        }
    }
}
