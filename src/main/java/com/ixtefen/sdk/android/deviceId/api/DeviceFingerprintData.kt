/*
 * Gathers device identifiers and build properties into one object whose @SerializedName keys
 * become the JSON field names inside DeviceIdApi's requests. The constructor parameters default to
 * DeviceFingerprint values and can be overridden. The body properties cannot be overridden; they
 * are always read from DeviceFingerprint with MSDK.application or from a short-lived MediaDRM.
 * Every value is computed once, while the object is being built, so each construction repeats all
 * of the device reads.
 */
package com.ixtefen.sdk.android.deviceId.api

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.deviceId.DeviceFingerprint
import com.ixtefen.sdk.android.deviceId.MediaDRM
import com.google.gson.annotations.SerializedName

internal class DeviceFingerprintData(
    @SerializedName("random_uuid") val randomUUID: String = DeviceFingerprint.getRandomUUID(),
    @SerializedName("fingerprint") val fingerprint: String = DeviceFingerprint.fingerprint,
    @SerializedName("android_version_release") val androidReleaseVersion: String = DeviceFingerprint.androidReleaseVersion,
    @SerializedName("android_version_sdk") val androidSdkVersion: String = DeviceFingerprint.androidSdkVersion.toString(),
    @SerializedName("model") val model: String = DeviceFingerprint.deviceName,
    @SerializedName("brand") val brand: String = DeviceFingerprint.brandName,
    @SerializedName("product_name") val productName: String = DeviceFingerprint.productName,
    @SerializedName("build_date") val buildDate: String = DeviceFingerprint.buildDate.toString(),
    @SerializedName("build_id") val buildId: String = DeviceFingerprint.buildId,
    @SerializedName("build_display") val buildDisplay: String = DeviceFingerprint.buildDisplay,
    @SerializedName("cpu_abis") val cpuABIs: String = DeviceFingerprint.cpuABIs,
    @SerializedName("soc_manufacturer") val socManufacturer: String = DeviceFingerprint.socManufacturer,
    @SerializedName("soc_model") val socModel: String = DeviceFingerprint.socModel,
    @SerializedName("hardware") val hardware: String = DeviceFingerprint.hardware,
) {
    /**
     * These five identifiers have no constructor parameter. Each is read through MSDK.application
     * at construction time.
     */
    @SerializedName("android_id")
    val androidId: String = DeviceFingerprint.getAndroidId(MSDK.application)

    @SerializedName("gcbooster_uuid")
    val gcboosterUUID: String = DeviceFingerprint.getGcboosterUUID(MSDK.application)

    @SerializedName("key_mqs_uuid")
    val mqsUUID: String = DeviceFingerprint.getMqsUUID(MSDK.application)

    @SerializedName("ad_aaid")
    val adAAID: String = DeviceFingerprint.getAdAAID(MSDK.application)

    @SerializedName("imei")
    val imei: String = DeviceFingerprint.getImei(MSDK.application)

    /**
     * These have no initializer because the init block below assigns both from one MediaDRM
     * instance.
     */
    @SerializedName("drm_id")
    val drmID: String

    @SerializedName("drm_vendor")
    val drmVendor: String

    /**
     * use closes the MediaDRM after both reads, even if a read throws. MediaDRM's getters already
     * return empty strings instead of throwing.
     */
    init {
        MediaDRM().use {
            drmID = it.UID
            drmVendor = it.vendor
        }
    }
}
