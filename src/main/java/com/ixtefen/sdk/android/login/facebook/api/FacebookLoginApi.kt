/*
 * Posts a Facebook access token as a form to the OAuth host's exchange endpoint and returns the
 * parsed AuthTokenResponse. Callers use the companion's exchangeFacebookToken, which builds the
 * Retrofit service and adds the device id. It wraps the request and unwrap in runCatchingError to
 * produce a Result.
 */
package com.ixtefen.sdk.android.login.facebook.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.deviceId.DeviceIdManager
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.LoginConstants
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.utils.MetaDataProvider
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal interface FacebookLoginApi {

    /**
     * Redirect URI, source, client id and client secret default to values from LoginConstants and
     * MetaDataProvider. The caller supplies only the token, grant flag, login scenario and device
     * id.
     */
    @FormUrlEncoded
    @POST("/oauth/token/facebook/exchange")
    suspend fun exchangeFacebookToken(
        @Field("facebook_access_token") facebookAccessToken: String,
        @Field("redirect_uri") redirectUri: String = LoginConstants.REDIRECT_URL,
        @Field("source") source: Int = MetaDataProvider.channelSource,
        @Field("client_id") clientId: String = MetaDataProvider.appId,
        @Field("client_secret") clientSecret: String = MetaDataProvider.getAppKey(false),
        @Field("create_grant") createGrant: Boolean,
        @Field("login_scenario") loginScenario: String,
        @Field("device_id") deviceId: String
    ): Response<AuthTokenResponse>

    companion object {
        // This is a getter, so each access asks RetrofitFactory for the OAUTH Retrofit again and
        // creates a new service instance.
        private val retrofit
            get() = RetrofitFactory.getRetrofit(ApiHostType.OAUTH).create(FacebookLoginApi::class.java)

        suspend fun exchangeFacebookToken(
            userToken: String,
            grant: Boolean,
            scenario: String
        ): Result<AuthTokenResponse> = runCatchingError {
            // The device id is read from DeviceIdManager at call time rather than passed in by the
            // caller.
            val response = retrofit.exchangeFacebookToken(
                facebookAccessToken = userToken,
                createGrant = grant,
                loginScenario = scenario,
                deviceId = DeviceIdManager.getDeviceId()
            )
            response.unwrap()
        }

    }
}
