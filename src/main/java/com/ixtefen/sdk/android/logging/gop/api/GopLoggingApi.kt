/*
 * Fetches logging settings and posts log reports as form-encoded Retrofit calls. Callers use the
 * companion helpers, not the interface directly. Config requests go through the signature Retrofit
 * for the COMMON host and take their login fields from LoginMetadata. Reports go through the plain
 * Retrofit for the GOP_LOGGING host. Both helpers wrap the call in runCatchingError.
 */
package com.ixtefen.sdk.android.logging.gop.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.deviceId.DeviceIdManager
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.log.LogMetadataFactory
import com.ixtefen.sdk.android.log.LoginMetadata
import com.ixtefen.sdk.android.logging.gop.model.GopLoggingConfigResponse
import com.ixtefen.sdk.android.logging.gop.model.GopLoggingMetadata
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.utils.LocaleUtils
import com.ixtefen.sdk.android.utils.MetaDataProvider
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal interface GopLoggingApi {

    @FormUrlEncoded
    @POST(GET_CONFIG_API)
    suspend fun getConfig(
        @Field("uid") uid: ULong?,
        @Field("platform") platform: Int?,
        @Field("access_token") accessToken: String?,
        @Field("open_id") openId: String?,
        @Field("device_id") deviceId: String = DeviceIdManager.getLegacyDeviceId().toString(),
        @Field("app_id") appId: Int = MetaDataProvider.appIdInt,
        @Field("client_type") clientType: Int = 2,
        @Field("source") source: Int = MetaDataProvider.channelSource,
        @Field("locale") locale: String = LocaleUtils.convertToString(LocaleUtils.locale),
    ): Response<GopLoggingConfigResponse>

    @FormUrlEncoded
    @POST(REPORT_API)
    suspend fun report(
        @FieldMap fields: Map<String, @JvmSuppressWildcards Any>,
        @Field("timestamp") timestamp: Long,
        @Field("log") log: String,
    )

    companion object {

        const val GET_CONFIG_API = "/api/msdk/v2/info/log/requirements"
        const val REPORT_API = "/api/log/msdk_report"

        // A new service proxy is created on every call.
        private fun getConfigRetrofit(): GopLoggingApi {
            return RetrofitFactory.getSignatureRetrofit(ApiHostType.COMMON)
                .create(GopLoggingApi::class.java)
        }

        // This uses the host that GopLoggingInitializer registers under GOP_LOGGING.
        private fun getLoggingRetrofit(): GopLoggingApi {
            return RetrofitFactory.getRetrofit(ApiHostType.GOP_LOGGING)
                .create(GopLoggingApi::class.java)
        }

        // LoginMetadata can be null, and then platform, token and open id are null and dropped
        // from the form. The response goes to unwrap with an identity transform, and anything
        // thrown is caught into the returned Result.
        suspend fun getConfig(uid: ULong?): Result<GopLoggingConfigResponse> {
            return runCatchingError {
                val metadata = LogMetadataFactory.create(LoginMetadata::class)
                getConfigRetrofit().getConfig(
                    uid = uid,
                    platform = metadata?.loginPlatformType,
                    accessToken = metadata?.accessToken,
                    openId = metadata?.openId
                ).unwrap { it }
            }
        }

        // The Result of runCatchingError is not returned, so callers never see whether a report
        // failed; startTime is sent as the timestamp field.
        suspend fun report(metadata: GopLoggingMetadata, startTime: Long, log: String) {
            runCatchingError {
                getLoggingRetrofit().report(
                    fields = metadata.fieldMap(), timestamp = startTime, log = log
                )
            }
        }
    }
}
