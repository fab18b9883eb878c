/*
 * Declares the Retrofit endpoints that generate or refresh a device ID from a
 * DeviceFingerprintData, and companion helpers that call them and return Result. Each helper
 * builds a signature Retrofit client and wraps the fingerprint from its provider in a request. It
 * unwraps the response inside runCatchingError and maps the outcome through transform.
 */
package com.ixtefen.sdk.android.deviceId.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.BodySignatureProvider
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.model.DataResponse
import com.ixtefen.sdk.android.model.transform
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.exts.unwrap
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface DeviceIdApi {

    @POST("/device/api/v1/android/device-id:generate")
    suspend fun generateDeviceId(
        @Body
        request: DeviceIdRequest,
    ): Response<DataResponse<DeviceIdResponse>>

    @POST("/device/api/v1/android/device-id:refresh")
    suspend fun refreshDeviceId(
        @Body
        request: DeviceIdRefreshRequest,
    ): Response<DataResponse<DeviceIdResponse>>

    companion object {

        // This is a getter, not a stored value, so every access creates a new client for the
        // COMMON host with a fresh BodySignatureProvider.
        private val retrofit: DeviceIdApi
            get() = RetrofitFactory
                .createSignatureRetrofit(ApiHostType.COMMON, BodySignatureProvider())
                .create(DeviceIdApi::class.java)

        // The default provider builds a new DeviceFingerprintData on each call. Those device reads
        // run inside runCatchingError; callers may pass their own provider.
        suspend fun generateDeviceId(
            provider: () -> DeviceFingerprintData = {
                DeviceFingerprintData()
            },
        ): Result<DeviceIdResponse> = runCatchingError {
            retrofit.generateDeviceId(
                request = DeviceIdRequest(
                    fingerprintData = provider.invoke(),
                ),
            ).unwrap()
        }.transform()

        // Same flow as generateDeviceId, except the request also carries the existing deviceId.
        suspend fun refreshDeviceId(
            deviceId: String,
            provider: () -> DeviceFingerprintData = {
                DeviceFingerprintData()
            },
        ): Result<DeviceIdResponse> = runCatchingError {
            retrofit.refreshDeviceId(
                request = DeviceIdRefreshRequest(
                    fingerprintData = provider.invoke(),
                    deviceId = deviceId,
                ),
            ).unwrap()
        }.transform()
    }
}
