/*
 * Calls two endpoints on the OAuth host: one swaps a guest session for the current account's
 * token, the other fetches platform binding info for an access token. Callers go through the
 * companion functions, which build a Retrofit proxy, run the request inside runCatchingError and
 * unwrap the response into a Result. Only the guest exchange adds a transform step that turns the
 * server's error string into an SDK error.
 */
package com.ixtefen.sdk.android.bind.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.bind.model.BindPlatformInfoResponse
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.DataResponse
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.model.transform
import com.ixtefen.sdk.android.runCatchingError
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

internal interface BindApi {

    @POST("/api/v1/oauth/guest/swap:exchange_session")
    suspend fun exchangeGuestToken(
        @Body param: ExchangeGuestTokenRequestParam,
    ): Response<DataResponse<AuthTokenResponse>>

    @GET("/bind/app/platform/info/get")
    suspend fun getPlatformBindingInfo(
        @Query("access_token") accessToken: String,
    ): Response<BindPlatformInfoResponse>

    companion object {

        // Builds the proxy from the OAUTH-host Retrofit on each call, so both endpoints resolve
        // against that host.
        private fun getRetrofit(): BindApi =
            RetrofitFactory.getRetrofit(ApiHostType.OAUTH).create(BindApi::class.java)

        // Error strings map as follows: error_open_id and error_params both become
        // INVALID_PARAMETERS, while error_server and any other value become SERVER_ERROR.
        suspend fun exchangeGuestToken(
            token: AuthToken,
            guestToken: AuthToken
        ): Result<AuthTokenResponse> = runCatchingError {
            val api = getRetrofit()
            // The fields come from different tokens: open_id from the guest token, with null sent
            // as an empty string, and access_token from the current token.
            val param = ExchangeGuestTokenRequestParam(guestToken.openId.orEmpty(), token.accessToken)
            api.exchangeGuestToken(param).unwrap { it }
        }.transform { dataResponse ->
            // Maps server error codes to SDK errors
            when (dataResponse.error) {
                "error_account_not_swapped" -> LoginError.ACCOUNT_NOT_SWAPPED
                "error_token" -> LoginError.INVALID_TOKEN
                "error_open_id" -> CommonError.INVALID_PARAMETERS
                "error_params" -> CommonError.INVALID_PARAMETERS
                "error_server" -> CommonError.SERVER_ERROR
                else -> CommonError.SERVER_ERROR
            }
        }

        // There is no transform step here, so failures are not remapped into LoginError values.
        suspend fun getPlatformBindingInfo(
            accessToken: String
        ): Result<BindPlatformInfoResponse> = runCatchingError {
            val api = getRetrofit()
            api.getPlatformBindingInfo(accessToken).unwrap { it }
        }
    }
}
