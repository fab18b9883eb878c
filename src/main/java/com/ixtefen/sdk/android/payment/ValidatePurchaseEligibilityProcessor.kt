/*
 * Asks gopService whether this purchase is allowed for the player's region and the selected
 * product's currency, and stores the verdict on the transaction record. An empty region skips the
 * check and succeeds at once. Otherwise the context's product details must be present, because
 * their currency code, product id and micros price feed both the request and the stored
 * PaymentEligibility. preExecute records the CHECK_ELIGIBILITY step.
 */
package com.ixtefen.sdk.android.payment

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.login.AccountManager
import com.ixtefen.sdk.android.payment.model.PaymentEligibility
import com.ixtefen.sdk.android.payment.model.PaymentStep
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams

internal class ValidatePurchaseEligibilityProcessor(
    context: PurchaseContext
) : PaymentProcessor(context) {

    override suspend fun preExecute() {
        context.mediator.transactionRecord.updatePaymentStep(
            context.transactionKey,
            PaymentStep.CHECK_ELIGIBILITY
        )
    }

    override suspend fun execute(params: PurchaseRequestParams): Result<String> {
        if (params.region.isEmpty()) {
            return Result.SUCCESS
        }

        val selectedSkuDetail = context.productDetails
        if (selectedSkuDetail == null) {
            // Without product details there is no currency or product id to send, so the step
            // fails with PRODUCT_NOT_FOUND before any service call.
            return Result.Failure(
                PaymentError.PRODUCT_NOT_FOUND withCauseMessage
                        "SkuDetail not available before eligibility check."
            )
        }

        // Guest logins (platform 4) send the guest UID along
        val secureUserId = when (context.token.loginPlatform) {
            // Only login platform 4 sends the guest UID read through AccountManager; every other
            // platform sends null.
            4 -> {
                AccountManager(context.activity).guestUID
            }

            else -> {
                null
            }
        }

        return when (
            val result = context.mediator.gopService.validatePurchaseEligibility(
                context.token,
                secureUserId,
                params,
                selectedSkuDetail.priceCurrencyCode,
                selectedSkuDetail.productId,
                params.topupLimit,
            )
        ) {
            is Result.Failure -> result
            is Result.Success -> {
                result.data.let { response ->
                    val paymentEligibility = PaymentEligibility(
                        response,
                        selectedSkuDetail.priceCurrencyCode,
                        selectedSkuDetail.priceAmountInMicros
                    )

                    // The eligibility is attached only if a transaction record exists for this
                    // key; if none does, nothing is stored and the outcome still follows
                    // response.eligible.
                    context.mediator.transactionRecord.getPurchaseTransactionRecord(context.transactionKey)
                        ?.setPaymentEligibilityResponse(paymentEligibility)

                    if (response.eligible) {
                        Result.SUCCESS
                    } else {
                        // The failure message carries the region, the currency code and the
                        // service's reason.
                        Result.Failure(
                            PaymentError.PAYMENT_NOT_ELIGIBLE withCauseMessage
                                    "Payment not allowed in region: ${params.region}, currency: ${selectedSkuDetail.priceCurrencyCode}, reason: ${response.reason}"
                        )
                    }
                }
            }
        }
    }
}
