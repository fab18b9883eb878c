/*
 * Wraps the payment repository calls and adds local rules on top of some of them, while the
 * remaining methods return the repository's result unchanged. An empty channel list is reported as
 * a failure. Event configs are fetched with the version held in PaymentCache, and that cache's
 * stored config is reused when the server's version matches. Redeem calls are gated by
 * RedeemCache, and its timestamp or contents are updated depending on the outcome. A failed event
 * purchase can be followed by cancelEventIfNecessary, which cancels the event transaction
 * server-side.
 */
package com.ixtefen.sdk.android.payment.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.payment.PaymentError
import com.ixtefen.sdk.android.payment.api.response.EventInitResponse
import com.ixtefen.sdk.android.payment.api.response.EventPricingResponse
import com.ixtefen.sdk.android.payment.api.response.LessIsMoreEventsResponse
import com.ixtefen.sdk.android.payment.api.response.PaymentEligibilityResponse
import com.ixtefen.sdk.android.payment.api.response.RedeemResponse
import com.ixtefen.sdk.android.payment.model.AppItem
import com.ixtefen.sdk.android.payment.model.LessIsMoreEvent
import com.ixtefen.sdk.android.payment.model.PaymentChannel
import com.ixtefen.sdk.android.payment.model.PaymentInfoRequestParams
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams
import com.ixtefen.sdk.android.payment.model.RebateOptionItem
import com.ixtefen.sdk.android.payment.storage.PaymentCache
import com.ixtefen.sdk.android.payment.storage.RedeemCache
import java.util.Locale
import java.util.concurrent.TimeUnit

internal open class GopService(
    private val paymentCache: PaymentCache,
    private val cache: RedeemCache,
) {
    /**
     * Built directly here rather than passed in, so every GopService instance talks to its own
     * repository.
     */
    private val repository = GopPaymentRepository()

    private fun convertToModelType(
        list: List<LessIsMoreEventsResponse.Event>,
        checkCurrentlyRunning: Boolean
    ): List<LessIsMoreEvent> {
        // Event times are compared in whole epoch seconds, and both ends are inclusive; with
        // startTime 100 and endTime 200, a current second of 200 keeps the event but 201 drops it.
        val currentSecond = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        return list.asSequence().filter {
            // When checkCurrentlyRunning is false, the filter passes every event, so only the
            // mapping to LessIsMoreEvent applies.
            !checkCurrentlyRunning || (it.startTime <= currentSecond && currentSecond <= it.endTime)
        }.map { event ->
            LessIsMoreEvent(event)
        }.toList()
    }

    suspend fun cancelEventIfNecessary(
        authToken: AuthToken,
        purchaseRequest: PurchaseRequestParams,
        e: MSDKError
    ) {
        val itemId = purchaseRequest.itemId
        val eventId = purchaseRequest.eventId
        val eventTxnId = purchaseRequest.eventTxnId
        // Error codes for which the event transaction is left alone; any other error code triggers
        // a cancel.
        val nonCancellableErrors = intArrayOf(
            PaymentError.PAYMENT_FAILED.code,
            PaymentError.PENDING_TRANSACTION.code,
            CommonError.NETWORK_EXCEPTION.code,
        )
        // The cancel is sent only when item, event and event transaction IDs are all non-empty;
        // for example, a NETWORK_EXCEPTION never cancels, even with all three IDs set.
        if (itemId.isNotEmpty() &&
            eventId.isNotEmpty() &&
            eventTxnId.isNotEmpty() &&
            !nonCancellableErrors.contains(e.code)
        ) {
            repository.cancelPayEvent(authToken, purchaseRequest)
        }
    }

    suspend fun getAppItemsAsync(
        authToken: AuthToken,
        appId: Long,
        playerId: Long,
        locale: Locale,
        appItemIds: List<String>
    ): Result<List<AppItem>> {
        return repository.getAppItemsAsync(
            authToken,
            appId,
            playerId,
            locale,
            appItemIds
        )
    }

    suspend fun getChannelList(
        authToken: AuthToken,
        params: PaymentInfoRequestParams
    ): Result<List<PaymentChannel>> {
        return when (val result = repository.getChannelListAsync(authToken, params)) {
            is Result.Success -> {
                // A successful but empty list is turned into PAYMENT_CHANNEL_NOT_FOUND, so callers
                // never receive an empty success.
                if (result.data.isEmpty()) {
                    Result.Failure(PaymentError.Platform.PAYMENT_CHANNEL_NOT_FOUND)
                } else {
                    Result.Success(result.data)
                }
            }
            is Result.Failure -> result
        }
    }

    internal suspend fun getEventsPricing(
        authToken: AuthToken,
        params: PaymentInfoRequestParams,
        index: Int
    ): Result<EventPricingResponse> {
        return repository.getEventsPricingAsync(authToken, params, index)
    }

    suspend fun getRebateOptionsAsync(
        authToken: AuthToken,
        tabId: Long,
        playerId: Long,
        locale: Locale,
        eventIds: List<String>
    ): Result<List<RebateOptionItem>> {
        return repository.getRebateOptionsAsync(
            authToken,
            tabId,
            playerId,
            locale,
            eventIds
        )
    }

    suspend fun loadEventConfigs(
        locale: String,
        checkCurrentlyRunning: Boolean
    ): Result<List<LessIsMoreEvent>> {
        val cachedVersion = paymentCache.eventConfigVersion
        // The cached version is sent along with the request, and the response's version decides
        // whether to refresh or reuse the cache.
        return when (val result = repository.getEventConfigsAsync(locale, cachedVersion)) {
            is Result.Success -> {
                val response = result.data

                val events = if (response.version != cachedVersion) {
                    // The new version is stored before the config is saved, and the events come
                    // straight from the response rather than being read back.
                    paymentCache.eventConfigVersion = response.version
                    paymentCache.saveEventConfig(response)
                    response.events
                } else {
                    // Same version as the cache, so the events are read from the cache for that
                    // version instead of from the response.
                    paymentCache.getEventConfig(cachedVersion)
                }

                Result.Success(convertToModelType(events, checkCurrentlyRunning))
            }
            is Result.Failure -> result
        }
    }

    suspend fun payEventInit(
        authToken: AuthToken,
        params: PurchaseRequestParams
    ): Result<EventInitResponse> {
        return repository.payEventInitAsync(authToken, params)
    }

    suspend fun redeem(
        authToken: AuthToken,
        locale: String,
        code: String,
        playerId: Long?
    ): Result<RedeemResponse> {
        // Checked before any network call; when RedeemCache refuses, the server is not contacted
        // at all.
        if (!cache.isOkForRedeem) {
            return Result.Failure(PaymentError.REDEEM_LIMIT_REACHED)
        }
        return when (val result = repository.redeemAsync(authToken, locale, code, playerId)) {
            is Result.Success -> {
                val errorMessage: String? = result.data.error
                // Both known error messages and a successful redeem record the redeem time; any
                // other response is returned as-is, with no time recorded.
                when {
                    // We don't check against the error code in this api
                    errorMessage == ERROR_MESSAGE_NOT_AVAILABLE -> {
                        cache.setRedeemTime()
                        Result.Failure(PaymentError.REDEEM_NOT_AVAILABLE)
                    }

                    errorMessage == ERROR_MESSAGE_ALREADY_REDEEMED -> {
                        cache.setRedeemTime()
                        Result.Failure(PaymentError.ALREADY_REDEEMED)
                    }

                    result.data?.isSuccess == true -> {
                        cache.setRedeemTime()
                        result
                    }

                    else -> result
                }
            }
            is Result.Failure -> {
                // A failed request clears the redeem cache instead of recording a time.
                cache.clearRedeemCache()
                result
            }
        }
    }

    suspend fun validatePurchaseEligibility(
        authToken: AuthToken,
        locale: String?,
        purchaseRequest: PurchaseRequestParams,
        itemId: String,
        token: String,
        greQuantity: Int?
    ): Result<PaymentEligibilityResponse> {
        return repository.requestPurchaseEligibilityAsync(
            authToken,
            locale,
            purchaseRequest,
            itemId,
            token,
            greQuantity
        )
    }

    /**
     * Matched exactly against RedeemResponse.error as plain strings.
     */
    companion object {
        // Error messages returned by the redeem API
        internal const val ERROR_MESSAGE_NOT_AVAILABLE = "error_not_available"
        internal const val ERROR_MESSAGE_ALREADY_REDEEMED = "error_already_redeemed"
    }
}
