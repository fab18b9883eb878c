/*
 * Records billing details for a purchase step: with product details present in the purchase
 * context, it stores product id, currency, price in micros and the request's region under the
 * context's transaction key, then stores the product's type; without them it fails.
 */
package com.ixtefen.sdk.android.payment

import com.android.billingclient.api.BillingClient
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.payment.model.OneTimeProduct
import com.ixtefen.sdk.android.payment.model.Product
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams

internal class SaveBillingInfoProcessor(context: PurchaseContext) : PaymentProcessor(context) {

    override suspend fun execute(params: PurchaseRequestParams): Result<String> {
        val productDetails = context.productDetails
        // Without details there is nothing to store, so the step returns PRODUCT_NOT_FOUND and
        // writes nothing to the cache.
        if (productDetails == null) {
            return Result.Failure(
                PaymentError.PRODUCT_NOT_FOUND.withCauseMessage(
                    "Cannot save billing info because skuDetail is missing."
                )
            )
        }

        val productId = productDetails.productId
        val currencyCode = productDetails.priceCurrencyCode
        val amount = productDetails.priceAmountInMicros
        val region = params.region

        context.mediator.paymentCache.saveBillingInfoByTransactionKey(
            productId, context.transactionKey,
            currencyCode, region, amount
        )

        // Any product that is not a OneTimeProduct is recorded as a subscription type.
        val productType = if (productDetails is OneTimeProduct) {
            BillingClient.ProductType.INAPP
        } else {
            BillingClient.ProductType.SUBS
        }
        context.mediator.paymentCache.saveProductType(productId, productType)
        return Result.SUCCESS
    }
}
