/*
 * Checks the requested item's game data against the local cache and Google Play before a purchase
 * starts. Game data over 1024 characters is rejected. It is cached and the step succeeds only when
 * no record is cached or Google Play holds no purchase of the item. Every other case fails with
 * PENDING_TRANSACTION. preExecute only records the INITIATE_PAYMENT step for this transaction key.
 */
package com.ixtefen.sdk.android.payment

import com.android.billingclient.api.Purchase
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.payment.model.PaymentStep
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams

internal class ValidateGameDataProcessor(context: PurchaseContext) : PaymentProcessor(context) {

    /**
     * Flattens all purchase lists from queryAllPurchases and returns the first purchase whose
     * products include itemId, or Success(null) if none does; a failed query is passed through
     * unchanged.
     */
    private suspend fun queryPurchaseById(itemId: String): Result<Purchase?> {
        return when (val result = context.billingApi.queryAllPurchases()) {
            is Result.Failure -> result
            is Result.Success -> {
                Result.Success(
                    result.data.values.flatMap { it }.find { it.products.contains(itemId) }
                )
            }
        }
    }

    override suspend fun preExecute() {
        context.transactionRecord.updatePaymentStep(
            context.transactionKey,
            PaymentStep.INITIATE_PAYMENT
        )
    }

    override suspend fun execute(params: PurchaseRequestParams): Result<String> {
        // first, let's validate game data

        // 1. length > 1024, return with error
        if ((params.gameData?.length ?: 0) > 1024) {
            // A null gameData counts as length 0 and passes; exactly 1024 characters pass, 1025
            // fail here.
            val error = CommonError.INVALID_PARAMETERS withCauseMessage "The length of the game data exceeds the limit."
            return Result.Failure(error)
        }

        val gameDataRecord =
            context.mediator.paymentCache.getGameDataRecord(params.itemId)
        // With no cached record for this item, the game data is cached under this transaction key
        // and the step succeeds without querying Google Play.
        if (gameDataRecord == null) {
            context.mediator.paymentCache.saveGameData(
                params.itemId,
                params.gameData,
                context.transactionKey
            )
            return Result.SUCCESS
        }

        return when (val result = queryPurchaseById(params.itemId)) {
            is Result.Failure -> result
            is Result.Success -> {
                val data = result.data
                // A null or empty cached order id becomes null, so such a record never takes the
                // mismatch branch and ends in the final else.
                val gameDataOrderId = gameDataRecord.orderId.takeUnless { it.isNullOrEmpty() }
                when {
                    data == null -> {
                        // 4. does not exist in google play system, save the game data, continue purchase
                        context.mediator.paymentCache.saveGameData(
                            params.itemId,
                            params.gameData,
                            context.transactionKey
                        )
                        Result.SUCCESS
                    }

                    // Only two known, differing order ids clear the cached game data, and the step
                    // still fails.
                    gameDataOrderId != null && data.orderId != gameDataOrderId -> {
                        // Edge case: there exists at least one game data with this item id and different order id
                        // 3. already existed in both local and google play system, and orderIds don't match
                        context.mediator.paymentCache.clearGameData(params.itemId)

                        // Return a pending error either way
                        Result.Failure(PaymentError.PENDING_TRANSACTION)
                    }

                    else -> {
                        // A matching order id, or a cached record without one, keeps the cache as
                        // it is.
                        Result.Failure(PaymentError.PENDING_TRANSACTION)
                    }
                }
            }
        }
    }
}
