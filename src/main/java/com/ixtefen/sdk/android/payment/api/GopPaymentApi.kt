/*
 * Declares the Retrofit endpoints for the general payment flow: item and pricing lookups, event
 * configuration and pricing, event init and cancel, purchase eligibility, rebate options and
 * rebate redemption. GET calls send their arguments as query parameters and POST calls send them
 * as form fields, and each returns a Retrofit Response of the matching response type.
 * GopPaymentRepository supplies the access token, ids and locale strings and unwraps each
 * Response. Retrofit leaves null parameters out of the request, which is how the optional id lists
 * and limits are omitted.
 */
package com.ixtefen.sdk.android.payment.api

import com.ixtefen.sdk.android.payment.api.response.AppItemResponse
import com.ixtefen.sdk.android.payment.api.response.EventInitResponse
import com.ixtefen.sdk.android.payment.api.response.EventPricingResponse
import com.ixtefen.sdk.android.payment.api.response.LessIsMoreEventsResponse
import com.ixtefen.sdk.android.payment.api.response.PaymentBaseResponse
import com.ixtefen.sdk.android.payment.api.response.PaymentEligibilityResponse
import com.ixtefen.sdk.android.payment.api.response.PricingResponse
import com.ixtefen.sdk.android.payment.api.response.RebateOptionsResponse
import com.ixtefen.sdk.android.payment.api.response.RedeemResponse
import com.ixtefen.sdk.android.utils.MetaDataProvider
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

internal interface GopPaymentApi {

    /**
     * Fetches app items for a server and role. for_app_item_ids defaults to null, so a call
     * without ids sends no filter; otherwise the repository passes a comma-joined list.
     */
    @GET("/api/msdk/v2/info/app-items")
    suspend fun getAppItems(
        @Query("access_token") accessToken: String,
        @Query("locale") locale: String,
        @Query("app_id") appId: String,
        @Query("open_id") openId: String,
        @Query("source") source: String,
        @Query("platform") platform: String,
        @Query("client_type") clientType: String,
        @Query("app_server_id") appServerId: String,
        @Query("app_role_id") appRoleId: String,
        @Query("for_app_item_ids") itemIds: String? = null
    ): Response<AppItemResponse>

    /**
     * Every field is non-nullable, so all eleven values are always sent, including event_txn_id,
     * which names the transaction being cancelled.
     */
    @FormUrlEncoded
    @POST("/api/msdk/v2/pay/event/cancel")
    suspend fun cancelPayEvent(
        @Field("access_token") accessToken: String,
        @Field("app_id") appId: String,
        @Field("client_type") clientType: String,
        @Field("app_server_id") appServerId: String,
        @Field("app_role_id") appRoleId: String,
        @Field("source") source: String,
        @Field("open_id") openId: String,
        @Field("item_id") itemId: String,
        @Field("event_id") eventId: String,
        @Field("for_channel_id") channelId: String,
        @Field("event_txn_id") eventTxnId: String
    ): Response<PaymentBaseResponse>

    /**
     * The only endpoint here with no access token or open id: the result depends only on app id,
     * region and version.
     */
    @GET("/api/msdk/v2/info/event/config")
    suspend fun getEventConfig(
        @Query("app_id") appId: String,
        @Query("region") region: String,
        @Query("version") version: String
    ): Response<LessIsMoreEventsResponse>

    /**
     * All eleven query parameters are required. Unlike initPayEvent, for_channel_id is supplied by
     * the caller instead of being fixed in the repository.
     */
    @GET("/api/msdk/v2/info/event/pricing")
    suspend fun getEventsPricing(
        @Query("access_token") accessToken: String,
        @Query("open_id") openId: String,
        @Query("app_id") appId: String,
        @Query("client_type") clientType: String,
        @Query("app_server_id") appServerId: String,
        @Query("app_role_id") appRoleId: String,
        @Query("platform") platform: String,
        @Query("source") source: String,
        @Query("locale") locale: String,
        @Query("for_channel_id") channelId: String,
        @Query("region") region: String
    ): Response<EventPricingResponse>

    /**
     * Takes the same fields as cancelPayEvent, except that region replaces event_txn_id.
     */
    @FormUrlEncoded
    @POST("/api/msdk/v2/pay/event/init")
    suspend fun initPayEvent(
        @Field("access_token") accessToken: String,
        @Field("app_id") appId: String,
        @Field("client_type") clientType: String,
        @Field("app_server_id") appServerId: String,
        @Field("app_role_id") appRoleId: String,
        @Field("source") source: String,
        @Field("open_id") openId: String,
        @Field("item_id") itemId: String,
        @Field("event_id") eventId: String,
        @Field("for_channel_id") channelId: String,
        @Field("region") region: String
    ): Response<EventInitResponse>

    /**
     * Sends only the token, client type, server and role. A null rebate_card_id is dropped from
     * the form, so the request then names no card.
     */
    @FormUrlEncoded
    @POST("/api/msdk/v2/rebates/redeem")
    suspend fun redeem(
        @Field("access_token") accessToken: String,
        @Field("client_type") clientType: String,
        @Field("app_server_id") appServerId: String,
        @Field("app_role_id") appRoleId: String,
        @Field("rebate_card_id") rebateId: String?
    ): Response<RedeemResponse>

    /**
     * Three comma-joined id filters (items, rebates and app items) each default to null and are
     * omitted when absent.
     */
    @GET("/api/msdk/v2/info/pricing")
    suspend fun getPaymentChannel(
        @Query("access_token") accessToken: String,
        @Query("locale") locale: String,
        @Query("app_id") appId: String,
        @Query("open_id") openId: String,
        @Query("source") source: String,
        @Query("platform") platform: String,
        @Query("client_type") clientType: String,
        @Query("app_server_id") appServerId: String,
        @Query("app_role_id") appRoleId: String,
        @Query("for_item_ids") itemIds: String? = null,
        @Query("for_rebate_ids") rebateIds: String? = null,
        @Query("for_app_item_ids") appItemIds: String? = null
    ): Response<PricingResponse>

    /**
     * app_id, client_type and channel_id have default arguments that read MetaDataProvider at each
     * call that omits them. uid and topup_limit are nullable and are skipped when null.
     */
    @GET("/api/msdk/v2/pay/eligibility")
    suspend fun validatePurchase(
        @Query("access_token") accessToken: String,
        @Query("open_id") openId: String,
        @Query("platform") platform: String,
        @Query("uid") uid: String?,
        @Query("user_region") userRegion: String,
        @Query("local_currency") currency: String,
        @Query("item_id") itemId: String,
        @Query("topup_limit") topupLimit: String?,
        @Query("app_id") appId: String = MetaDataProvider.appId,
        @Query("client_type") clientType: String = "2",
        @Query("channel_id") channelId: String = MetaDataProvider.paymentPlatformId.toString(),
    ): Response<PaymentEligibilityResponse>

    /**
     * Returns rebate options for a server and role in the given locale, optionally limited to the
     * comma-joined ids in for_rebate_ids.
     */
    @GET("/api/msdk/v2/info/rebates")
    suspend fun getRebateOptions(
        @Query("access_token") accessToken: String,
        @Query("open_id") openId: String,
        @Query("app_id") appId: String,
        @Query("platform") platform: String,
        @Query("client_type") clientType: String,
        @Query("app_server_id") appServerId: String,
        @Query("app_role_id") appRoleId: String,
        @Query("locale") locale: String,
        @Query("for_rebate_ids") rebateIds: String? = null
    ): Response<RebateOptionsResponse>

}
