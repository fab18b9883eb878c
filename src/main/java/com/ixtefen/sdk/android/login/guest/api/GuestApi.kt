/*
 * Registers guest accounts and grants guest tokens over HTTP, returning each outcome as a Result.
 * Both companion methods build a request body and pass a lambda to requestWithDataDome, which
 * creates a DataDome-wrapped GuestApi for that one call and runs the lambda on the IO dispatcher.
 * The lambda unwraps the Retrofit Response, and transform turns the outcome into a Result. For the
 * token grant, the response's error is mapped to a token error, falling back to SERVER_ERROR.
 */
package com.ixtefen.sdk.android.login.guest.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.datadome.DataDomeApiManager
import com.ixtefen.sdk.android.datadome.OnDataDomeListener
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.api.TokenErrorReason.Companion.toError
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.DataResponse
import com.ixtefen.sdk.android.model.transform
import com.ixtefen.sdk.android.runCatchingError


import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope

import retrofit2.Response
import retrofit2.Retrofit

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Endpoints return the raw Retrofit Response so that unwrap can inspect it.
 */
internal interface GuestApi {
    @POST("/api/v2/oauth/guest:register")
    suspend fun registerGuest(@Body request: GuestRegisterRequest): Response<DataResponse<GuestRegisterResponse>>

    @POST("/api/v2/oauth/guest/token:grant")
    suspend fun grantGuestToken(@Body request: GuestGrantRequest): Response<DataResponse<AuthTokenResponse>>

    companion object {
        // This is a getter, so each read asks RetrofitFactory for the OAUTH-host Retrofit again.
        private val retrofit: Retrofit get() = RetrofitFactory.getRetrofit(ApiHostType.OAUTH)
        suspend fun registerGuest(password: String): Result<GuestRegisterResponse> {
            return requestWithDataDome {
                it.registerGuest(GuestRegisterRequest(password = password)).unwrap()
            }.transform()
        }

        // A uid that isn't a non-negative decimal fitting 64 bits makes toULong throw inside the
        // request block.
        suspend fun grantGuestToken(uid: String, password: String, responseType: String): Result<AuthTokenResponse> {
            return requestWithDataDome {
                // Only the uid is converted, to an unsigned number; the password is sent as given.
                it.grantGuestToken(GuestGrantRequest(uid = uid.toULong(), password = password, responseType = responseType)).unwrap()
            }.transform {
                // A null from toError becomes CommonError.SERVER_ERROR.
                it.error.toError() ?: CommonError.SERVER_ERROR
            }
        }

        // Runs the call on the IO dispatcher through a DataDome-protected Retrofit; a cancelled captcha cancels the request.
        suspend fun <R> requestWithDataDome(
            function: suspend (GuestApi) -> R
        ): Result<R> {
            val dataDomeApi = DataDomeApiManager
            // Read once, so the whole call uses a single Retrofit instance.
            val retrofit = retrofit
            return runCatchingError {
                coroutineScope {
                    // await rethrows this child's failure or cancellation into coroutineScope.
                    async(MSDKDispatchers.IO) {
                        val dataDomeApiService =
                            dataDomeApi.buildDataDomeRetrofit(
                                retrofit,
                                object : OnDataDomeListener {
                                    override fun onCancelled() {
                                        // Cancels only this async coroutine, with USER_CANCELLED
                                        // as the cancellation cause seen by await.
                                        this@async.cancel("DataDome captcha cancelled", CommonError.USER_CANCELLED)
                                    }
                                }
                            )
                                .create(GuestApi::class.java)
                        function(dataDomeApiService)
                    }.await()
                }
            }
        }
    }
}
