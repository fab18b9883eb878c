/*
 * Runs the general payment HTTP calls and turns their Retrofit responses into Result values. Each
 * suspend method switches to MSDKDispatchers.IO and builds a GopPaymentApi call from the
 * AuthToken, the request params and MetaDataProvider values. It wraps the request, together with
 * unwrap or unwrapPaymentResponse, in runCatchingError. Id lists pass through
 * nullIfEmptyOrJoinToString, so an empty list sends no filter. The class keeps no stored state;
 * api is rebuilt on each access.
 */
package com.ixtefen.sdk.android.payment.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.payment.api.response.EventInitResponse
import com.ixtefen.sdk.android.payment.api.response.EventPricingResponse
import com.ixtefen.sdk.android.payment.api.response.LessIsMoreEventsResponse
import com.ixtefen.sdk.android.payment.api.response.PaymentBaseResponse
import com.ixtefen.sdk.android.payment.api.response.PaymentEligibilityResponse
import com.ixtefen.sdk.android.payment.api.response.PricingResponse
import com.ixtefen.sdk.android.payment.api.response.RedeemResponse
import com.ixtefen.sdk.android.payment.api.response.toAppItems
import com.ixtefen.sdk.android.payment.api.response.unwrapPaymentResponse
import com.ixtefen.sdk.android.payment.model.AppItem
import com.ixtefen.sdk.android.payment.model.PaymentChannel
import com.ixtefen.sdk.android.payment.model.PaymentInfoRequestParams
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams
import com.ixtefen.sdk.android.payment.model.RebateOptionItem
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.utils.LocaleUtils
import com.ixtefen.sdk.android.utils.MetaDataProvider
import java.util.Locale
import kotlinx.coroutines.withContext

/**
 * Returns null if the list is empty, otherwise joins its elements with [separator]
 */
private fun List<String>.nullIfEmptyOrJoinToString(separator: String): String? {
    // For example, listOf("12", "34") gives "12,34", while an empty list gives null, which
    // Retrofit then leaves out of the query.
    return takeIf { it.isNotEmpty() }?.joinToString(separator = separator)
}

internal class GopPaymentRepository {

    /**
     * Fetches the event configuration for the app in a region and version. unwrap passes the body
     * through unchanged, and the body is then checked for its error field.
     */
    suspend fun getEventConfigsAsync(region: String, version: String): Result<LessIsMoreEventsResponse> = withContext(
        MSDKDispatchers.IO) {
        return@withContext runCatchingError {
            api.getEventConfig(
                MetaDataProvider.appId,
                region,
                version
            ).unwrap(transform = { it })
        }.let { result ->
            // A successful response may still carry a server-side error message
            when (result) {
                is Result.Success -> if (result.data.error.isNotEmpty()) {
                    // For example, an error of "timeout" becomes SERVER_ERROR with that text as
                    // its cause message, even though the HTTP call succeeded.
                    Result.Failure(CommonError.SERVER_ERROR.withCauseMessage(result.data.error))
                } else {
                    Result.Success(result.data)
                }
                is Result.Failure -> result
            }
        }
    }

    /**
     * Asks the server whether the user may buy productId in the given currency. A null topupLimit
     * is dropped from the query; otherwise it is sent as its decimal string.
     */
    suspend fun requestPurchaseEligibilityAsync(
        token: AuthToken,
        uid: String?,
        params: PurchaseRequestParams,
        priceCurrencyCode: String,
        productId: String,
        topupLimit: Int?
    ): Result<PaymentEligibilityResponse> = withContext(MSDKDispatchers.IO) {
        return@withContext runCatchingError {
            // Unlike the other calls, openId uses !!, which throws inside runCatchingError when
            // the token lacks an open id. appId, clientType and channelId repeat the interface
            // defaults explicitly.
            api.validatePurchase(
                accessToken = token.accessToken,
                openId = token.openId!!.toString(),
                platform = token.originalPlatform.toString(),
                uid = uid,
                userRegion = params.region,
                currency = priceCurrencyCode,
                itemId = productId,
                topupLimit = topupLimit?.toString(),
                appId = MetaDataProvider.appId,
                clientType = "2",
                channelId = MetaDataProvider.paymentPlatformId.toString()
            ).unwrapPaymentResponse()
        }
    }

    /**
     * Loads payment channels for the params' server, role and locale. It sends the item, rebate
     * and app item id filters only when their lists are non-empty.
     */
    suspend fun getChannelListAsync(
        token: AuthToken,
        params: PaymentInfoRequestParams
    ): Result<List<PaymentChannel>> = withContext(MSDKDispatchers.IO) {
        return@withContext runCatchingError {
            // platform uses loginPlatform here, as getEventsPricingAsync does, while the app item,
            // rebate and eligibility calls use originalPlatform. A missing open id is sent as an
            // empty string.
            api.getPaymentChannel(
                accessToken = token.accessToken,
                locale = LocaleUtils.convertToString(params.locale),
                appId = MetaDataProvider.appId,
                openId = token.openId ?: "",
                source = MetaDataProvider.channelSource.toString(),
                platform = token.loginPlatform.toString(),
                clientType = "2",
                appServerId = params.serverId.toString(),
                appRoleId = params.roleId.toString(),
                itemIds = params.itemIds.nullIfEmptyOrJoinToString(","),
                rebateIds = params.rebateIds.nullIfEmptyOrJoinToString(","),
                appItemIds = params.appItemIds.nullIfEmptyOrJoinToString(",")
            ).unwrap(
                transform = PricingResponse::toPaymentChannelList
            )
        }
    }

    /**
     * Loads app items for a server and role; an empty itemIds list requests no id filter.
     */
    suspend fun getAppItemsAsync(
        token: AuthToken,
        serverId: Long,
        roleId: Long,
        locale: Locale,
        itemIds: List<String>
    ): Result<List<AppItem>> = withContext(MSDKDispatchers.IO) {
        return@withContext runCatchingError {
            // The transform keeps only the response's data, converted by toAppItems.
            api.getAppItems(
                accessToken = token.accessToken,
                locale = LocaleUtils.convertToString(locale),
                appId = MetaDataProvider.appId,
                openId = token.openId ?: "",
                source = MetaDataProvider.channelSource.toString(),
                platform = token.originalPlatform.toString(),
                clientType = "2",
                appServerId = serverId.toString(),
                appRoleId = roleId.toString(),
                itemIds = itemIds.nullIfEmptyOrJoinToString(",")
            ).unwrap(
                transform = { it.data.toAppItems() }
            )
        }
    }

    /**
     * A getter with no backing field: each access fetches the COMMON-host signature Retrofit and
     * creates a new GopPaymentApi proxy, so every method call builds its own.
     */
    @JacocoExcludeGenerated
    private val api: GopPaymentApi
        get() = RetrofitFactory.getSignatureRetrofit(ApiHostType.COMMON).create(GopPaymentApi::class.java)

    /**
     * Redeems a rebate card for a server and role. A null rebateCardId omits rebate_card_id, and
     * the response body is returned as is.
     */
    suspend fun redeemAsync(
        token: AuthToken,
        serverId: String,
        roleId: String,
        rebateCardId: Long?
    ): Result<RedeemResponse> = withContext(MSDKDispatchers.IO) {
        return@withContext runCatchingError {
            api.redeem(
                accessToken = token.accessToken,
                clientType = "2",
                appServerId = serverId,
                appRoleId = roleId,
                rebateId = rebateCardId?.toString()
            ).unwrap(
                transform = { it }
            )
        }
    }

    /**
     * Lists rebate options; each rebate in the response is mapped through convertToModelData,
     * keeping the response order.
     */
    suspend fun getRebateOptionsAsync(
        token: AuthToken,
        serverId: Long,
        roleId: Long,
        locale: Locale,
        rebateIds: List<String>
    ): Result<List<RebateOptionItem>> = withContext(MSDKDispatchers.IO) {
        return@withContext runCatchingError {
            api.getRebateOptions(
                accessToken = token.accessToken,
                openId = token.openId ?: "",
                appId = MetaDataProvider.appId,
                platform = token.originalPlatform.toString(),
                clientType = "2",
                appServerId = serverId.toString(),
                appRoleId = roleId.toString(),
                locale = LocaleUtils.convertToString(locale),
                rebateIds = rebateIds.nullIfEmptyOrJoinToString(",")
            ).unwrap(
                transform = { it.rebates.map { rebate -> rebate.convertToModelData() } }
            )
        }
    }

    /**
     * Cancels the pay event identified by the params' itemId, eventId and eventTxnId. The channel
     * id is always the configured paymentPlatformId.
     */
    suspend fun cancelPayEvent(
        token: AuthToken,
        params: PurchaseRequestParams,
    ): Result<PaymentBaseResponse> = withContext(MSDKDispatchers.IO) {
        return@withContext runCatchingError {
            api.cancelPayEvent(
                accessToken = token.accessToken,
                appId = MetaDataProvider.appId,
                clientType = "2",
                appServerId = params.serverId.toString(),
                appRoleId = params.roleId.toString(),
                source = MetaDataProvider.channelSource.toString(),
                openId = token.openId ?: "",
                itemId = params.itemId,
                eventId = params.eventId,
                channelId = MetaDataProvider.paymentPlatformId.toString(),
                eventTxnId = params.eventTxnId
            ).unwrapPaymentResponse()
        }
    }

    /**
     * Starts a pay event with the same identifiers as cancelPayEvent, sending params.region where
     * cancel sends eventTxnId.
     */
    suspend fun payEventInitAsync(
        token: AuthToken,
        params: PurchaseRequestParams
    ): Result<EventInitResponse> = withContext(MSDKDispatchers.IO) {
        return@withContext runCatchingError {
            api.initPayEvent(
                accessToken = token.accessToken,
                appId = MetaDataProvider.appId,
                clientType = "2",
                appServerId = params.serverId.toString(),
                appRoleId = params.roleId.toString(),
                source = MetaDataProvider.channelSource.toString(),
                openId = token.openId ?: "",
                itemId = params.itemId,
                eventId = params.eventId,
                channelId = MetaDataProvider.paymentPlatformId.toString(),
                region = params.region,
            ).unwrapPaymentResponse()
        }
    }

    /**
     * Fetches event pricing and returns the body unchanged. The channel id comes from
     * paymentProviderId, not from MetaDataProvider as in the init and cancel calls.
     */
    suspend fun getEventsPricingAsync(
        token: AuthToken,
        params: PaymentInfoRequestParams,
        paymentProviderId: Int
    ): Result<EventPricingResponse> = withContext(MSDKDispatchers.IO) {
        return@withContext runCatchingError {
            api.getEventsPricing(
                accessToken = token.accessToken,
                openId = token.openId ?: "",
                appId = MetaDataProvider.appId,
                clientType = "2",
                appServerId = params.serverId.toString(),
                appRoleId = params.roleId.toString(),
                platform = token.loginPlatform.toString(),
                source = MetaDataProvider.channelSource.toString(),
                locale = LocaleUtils.convertToString(params.locale),
                channelId = paymentProviderId.toString(),
                region = params.region,
            ).unwrap(
                transform = { it }
            )
        }
    }

}
