/*
 * Purchase step that records QUERY_DETAILS for the transaction key and queries the billing API for
 * the requested item. It then stores the matching Product in the shared context for later steps.
 */
package com.ixtefen.sdk.android.payment

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.payment.model.PaymentStep
import com.ixtefen.sdk.android.payment.model.Product
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams

internal class QueryProductDetailsProcessor(context: PurchaseContext) :
    PaymentProcessor(context) {

    override suspend fun preExecute() {
        // step 2: querying the product details
        context.transactionRecord.updatePaymentStep(
            context.transactionKey,
            PaymentStep.QUERY_DETAILS
        )
    }

    override suspend fun execute(params: PurchaseRequestParams): Result<String> {
        val productQuery = context.billingApi.queryProductDetails(listOf(params.itemId))
        when (productQuery) {
            is Result.Success -> {
                // The store may return an empty or unrelated list, so the entry is matched by
                // productId. If the list is empty, or holds no entry equal to itemId, the result
                // is PRODUCT_NOT_FOUND.
                val storeProduct: Product? = productQuery.data.find { it.productId == params.itemId }
                if (storeProduct == null) {
                    return Result.Failure(PaymentError.PRODUCT_NOT_FOUND)
                }
                context.productDetails = storeProduct
                return Result.SUCCESS
            }

            is Result.Failure -> {
                // A billing failure is passed through unchanged and leaves productDetails
                // untouched.
                return productQuery
            }
        }
    }

}
