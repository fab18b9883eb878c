/*
 * Declares the Retrofit endpoint that commits a Google purchase as a form-encoded POST and returns
 * the commit response wrapped in a Retrofit Response.
 */
package com.ixtefen.sdk.android.payment.api

import com.ixtefen.sdk.android.payment.api.response.CommitPaymentResponse
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The last four fields are nullable, and Retrofit drops null form fields. displayPrice receives
 * the micro-unit price from GoogleGopPaymentRepository, which also turns empty strings into null
 * before calling.
 */
internal interface GooglePaymentApi {

    // region pay only
    @FormUrlEncoded
    @POST("/api/msdk/v2/pay/google/commit")
    suspend fun commitPayment(
        @Field("access_token") accessToken: String,
        @Field("open_id") openId: String,
        @Field("client_type") clientType: String,
        @Field("app_server_id") appServerId: String,
        @Field("app_role_id") appRoleId: String,
        @Field("purchase_data") purchaseData: String,
        @Field("quantity") quantity: String,
        @Field("data_signature") dataSignature: String,
        @Field("flag") flag: String,
        @Field("user_region") userRegion: String?,
        @Field("display_local_currency") displayCurrency: String?,
        @Field("display_local_currency_amount") displayPrice: Long?,
        @Field("game_data") gameData: String?,
    ): Response<CommitPaymentResponse>
    // endregion
}
