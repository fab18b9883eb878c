package com.ixtefen.sdk.android.deviceId.api

import com.google.gson.annotations.SerializedName

internal class DeviceIdRequest(
    @SerializedName("fingerprint_data") val fingerprintData: DeviceFingerprintData,
)

internal class DeviceIdRefreshRequest(
    @SerializedName("fingerprint_data") val fingerprintData: DeviceFingerprintData,
    @SerializedName("device_id") val deviceId: String,
)

/**
 * The generated id and when it should be refreshed, in epoch seconds.
 */
internal data class DeviceIdResponse(
    @SerializedName("device_id") val deviceId: String? = null,
    @SerializedName("next_refresh_time") val nextRefreshTimeInSeconds: Long = 0,
)
