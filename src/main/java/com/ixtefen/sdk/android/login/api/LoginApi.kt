/*
 * Declares the OAuth-host Retrofit endpoints and wraps them in companion functions that return
 * Result values. Each companion call builds the service through RetrofitFactory with
 * ApiHostType.OAUTH, runs the request inside runCatchingError and unwraps the Response. logout and
 * getAvailableLoginPlatforms then reshape a success and pass a Failure through unchanged. The two
 * token paths are constants, so the annotations and securityApis share one string each.
 */
package com.ixtefen.sdk.android.login.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.login.model.LoginPlatformResponse
import com.ixtefen.sdk.android.model.DataResponse
import com.ixtefen.sdk.android.model.transform
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.utils.MetaDataProvider
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

internal interface LoginApi {

    @GET(INSPECT_TOKEN)
    suspend fun inspectToken(@Query("token") token: String): Response<AuthTokenResponse>

    /**
     * app_id defaults to MetaDataProvider.appIdInt, read on each call that omits it, as
     * getAvailableLoginPlatforms does.
     */
    @GET("/api/v1/login/platforms")
    suspend fun loginPlatforms(
        @Query("app_id") appId: Int = MetaDataProvider.appIdInt
    ): Response<DataResponse<LoginPlatformResponse>>

    @GET("/oauth/logout")
    suspend fun logout(
        @Query("access_token") accessToken: String,
        @Query("refresh_token") refreshToken: String
    ): Response<Void>

    /**
     * Sent as a form body; grant_type defaults to "refresh_token", so callers pass only the token.
     */
    @FormUrlEncoded
    @POST(REFRESH_TOKEN)
    suspend fun refreshToken(
        @Field("refresh_token") refreshToken: String,
        @Field("grant_type") grantType: String = "refresh_token"
    ): Response<AuthTokenResponse>

    companion object {
        private const val INSPECT_TOKEN: String = "/oauth/token/inspect"
        private const val REFRESH_TOKEN: String = "/oauth/token"

        // A getter, not a stored value: every access asks RetrofitFactory for the OAUTH client and
        // creates a new service proxy.
        private val retrofit: LoginApi
            get() = RetrofitFactory.getRetrofit(ApiHostType.OAUTH).create(LoginApi::class.java)


        /**
         * @return the available login platforms
         */
        suspend fun getAvailableLoginPlatforms(): Result<List<Int>> =
            when (val result = runCatchingError { retrofit.loginPlatforms().unwrap() }.transform()) {
                is Result.Success -> Result.Success(result.data.platforms)
                is Result.Failure -> result
            }

        // Gives the parsed AuthTokenResponse on success; request and unwrap errors are left to
        // runCatchingError.
        suspend fun inspectToken(token: String): Result<AuthTokenResponse> =
            runCatchingError {
                retrofit.inspectToken(token).unwrap()
            }

        // The response body is ignored; any successful call maps to Result.SUCCESS
        suspend fun logout(
            accessToken: String,
            refreshToken: String
        ): Result<String> = when (val result = runCatchingError {
            // Like the other calls, a non-2xx Response fails in unwrap. Void, not Unit, so
            // SuppressHttpErrorCallAdapterFactory leaves the error status alone; the body is never read.
            retrofit.logout(accessToken, refreshToken).unwrap({ }) { }
        }) {
            is Result.Success -> Result.SUCCESS
            is Result.Failure -> result
        }

        suspend fun refreshToken(
            refreshToken: String
        ): Result<AuthTokenResponse> = runCatchingError {
            retrofit.refreshToken(refreshToken).unwrap()
        }

        // Lists the refresh and inspect paths, the same constants used by the @POST and @GET
        // annotations above.
        fun securityApis(): List<String> = listOf(REFRESH_TOKEN, INSPECT_TOKEN)
    }

}
