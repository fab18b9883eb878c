/*
 * Marks the transaction as LAUNCH_PAYMENT, then starts the billing flow for the product details
 * already stored in the shared context, passing the transaction key as the account identifier.
 */
package com.ixtefen.sdk.android.payment

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.payment.model.PaymentStep
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams

internal class LaunchBillingFlowProcessor(context: PurchaseContext) : PaymentProcessor(context) {

    override suspend fun preExecute() {
        // update step
        context.mediator.transactionRecord.updatePaymentStep(context.transactionKey, PaymentStep.LAUNCH_PAYMENT)
    }

    override suspend fun execute(params: PurchaseRequestParams): Result<String> {
        // Product details must be set before this step runs; without them it fails with
        // PRODUCT_NOT_FOUND and no billing call is made.
        val skuDetails = context.productDetails ?: return Result.Failure(
            PaymentError.PRODUCT_NOT_FOUND.withCauseMessage(
                "SkuDetail not available before launching billing flow."
            )
        )

        when (val result = context.billingApi.launchBillingFlow(
            activity = context.activity,
            accountId = context.transactionKey,
            product = skuDetails,
            serverId = params.serverId,
            roleId = params.roleId,
            isOfferPersonalized = params.isOfferPersonalized,
        )) {
            is Result.Success -> {
                // The value returned by the billing API is discarded, so callers only learn that
                // the flow launched.
                return Result.SUCCESS
            }
            is Result.Failure -> {
                return result
            }
        }
    }
}
