/*
 * Exchanges a Google access token for the SDK's own auth token through the OAuth host. The
 * companion's exchangeGoogleToken adds the device id and calls the Retrofit method. It unwraps the
 * response, and runCatchingError wraps any thrown error into a Result. The other form fields
 * default to app metadata.
 */
package com.ixtefen.sdk.android.login.google.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.deviceId.DeviceIdManager
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.utils.MetaDataProvider
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal interface GoogleLoginApi {
    companion object {
        /**
         * This getter runs on every access, calling RetrofitFactory and create each time instead
         * of holding on to a proxy.
         */
        private val retrofit: GoogleLoginApi
            get() = RetrofitFactory.getRetrofit(ApiHostType.OAUTH).create(GoogleLoginApi::class.java)

        suspend fun exchangeGoogleToken(
            userToken: String,
            createGrant: Boolean,
            loginScenario: String
        ): Result<AuthTokenResponse> =
            runCatchingError {
                retrofit.exchangeGoogleToken(
                    userToken,
                    createGrant = createGrant,
                    loginScenario = loginScenario,
                    deviceId = DeviceIdManager.getDeviceId()
                ).unwrap()
            }
    }

    /**
     * The body is sent as a form-encoded POST. Source, client_id and client_secret default from
     * MetaDataProvider, so callers pass only the token, the grant flag, the scenario and the
     * device id.
     */
    @FormUrlEncoded
    @POST("/oauth/token/google/exchange")
    suspend fun exchangeGoogleToken(
        @Field("google_access_token") googleAccessToken: String,
        @Field("source") source: Int = MetaDataProvider.channelSource,
        @Field("client_id") clientId: String = MetaDataProvider.appId,
        @Field("client_secret") clientSecret: String = MetaDataProvider.getAppKey(false),
        @Field("create_grant") createGrant: Boolean,
        @Field("login_scenario") loginScenario: String,
        @Field("device_id") deviceId: String
    ): Response<AuthTokenResponse>
}
