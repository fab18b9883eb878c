/*
 * Exchanges an OAuth authorization code for an auth token. The companion builds a Retrofit client
 * for the OAUTH host, reads the device ID, and posts a form-encoded request. The other form fields
 * fall back to the redirect URL, channel source, app ID and app key. The response is unwrapped
 * inside runCatchingError and handed back as a Result.
 */
package com.ixtefen.sdk.android.login.web.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.deviceId.DeviceIdManager
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.LoginConstants
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.ixtefen.sdk.android.exts.unwrap
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LoginWebApi {

    /**
     * Kotlin evaluates default arguments on each call, so the MetaDataProvider values are read at
     * request time. Callers only have to pass code and device_id.
     */
    @FormUrlEncoded
    @POST("/oauth/token/exchange")
    suspend fun exchangeTokenByCode(
        @Field("grant_type") grantType: String = "authorization_code",
        @Field("code") code: String,
        @Field("device_id") deviceId: String,
        @Field("redirect_uri") redirectUrl: String = LoginConstants.REDIRECT_URL,
        @Field("source") source: Int = MetaDataProvider.channelSource,
        @Field("client_id") clientId: String = MetaDataProvider.appId,
        @Field("client_secret") clientSecret: String = MetaDataProvider.getAppKey(),
    ): Response<AuthTokenResponse>

    companion object {

        fun getRetrofit(): LoginWebApi = RetrofitFactory
            .getRetrofit(ApiHostType.OAUTH)
            .create(LoginWebApi::class.java)

        // The client lookup and the device ID read both run inside the block, together with the
        // request itself.
        suspend fun exchangeTokenByCode(code: String): Result<AuthTokenResponse> = runCatchingError {
            val api = getRetrofit()
            val deviceId = DeviceIdManager.getDeviceId()
            api.exchangeTokenByCode(code = code, deviceId = deviceId).unwrap()
        }
    }
}
