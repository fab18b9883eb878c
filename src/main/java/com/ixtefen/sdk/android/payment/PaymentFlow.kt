/*
 * Runs a purchase as a fixed chain of six processors that share one PurchaseContext, calling
 * preExecute, execute and postExecute on each in turn. The chain stops at the first failure, and
 * on that failure game data cached under the item id is cleared unless the failure is a pending
 * transaction.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams

internal class PaymentFlow(private val context: PurchaseContext) {

    private fun buildProcessors(context: PurchaseContext):
            List<PaymentProcessor> {
        // LaunchBillingFlowProcessor fails unless productDetails is already in the shared context,
        // so any step that fills it must stay ahead of it in this list.
        return listOf(
            CheckGooglePlayServiceProcessor(context),
            ValidateGameDataProcessor(context),
            QueryProductDetailsProcessor(context),
            ValidatePurchaseEligibilityProcessor(context),
            LaunchBillingFlowProcessor(context),
            SaveBillingInfoProcessor(context),
        )
    }

    suspend fun initiate(): Result<String> {
        try {
            buildProcessors(context).forEach { processor ->
                processor.preExecute()

                val result = processor.execute(context.params)

                // postExecute runs even for a failed step, before the result is inspected.
                processor.postExecute()

                when (result) {
                    is Result.Success -> {
                    }

                    is Result.Failure -> {
                        // clean cache data when purchase fails; a pending purchase keeps it for its
                        // later commit
                        if (result.error != PaymentError.PENDING_TRANSACTION) {
                            context.mediator.paymentCache.clearGameData(context.params.itemId)
                        }

                        return result
                    }
                }
            }
            // This is reached only when every processor succeeded, and no step's own value is
            // passed on.
            return Result.SUCCESS
        } catch (e: Exception) {
            // clean cache data and return unknown error if fault happens
            context.mediator.paymentCache.clearGameData(context.params.itemId)
            // An exception from any processor call, including preExecute or postExecute, ends the
            // flow here with UNKNOWN_ERROR carrying the exception message.
            return Result.Failure(
                CommonError.UNKNOWN_ERROR.withCauseMessage(e.message)
            )
        }
    }

    companion object {

        fun create(
            activity: Activity,
            transactionKey: String,
            mediator: PaymentMediator,
            token: AuthToken,
            params: PurchaseRequestParams,
            billingApi: GoogleBillingAPI,
        ): PaymentFlow {
            // The record is taken from the mediator, so the processors and the mediator update the
            // same transaction record.
            return PaymentFlow(
                PurchaseContext(
                    activity,
                    transactionKey,
                    mediator,
                    token,
                    params,
                    billingApi,
                    mediator.transactionRecord
                )
            )
        }
    }
}
