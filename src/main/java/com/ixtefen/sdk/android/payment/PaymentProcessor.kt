/*
 * Base for one purchase step that works on a shared PurchaseContext. Only execute is required, and
 * preExecute and postExecute are optional suspend hooks.
 */
package com.ixtefen.sdk.android.payment

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams

internal abstract class PaymentProcessor(protected val context: PurchaseContext) {

    open suspend fun preExecute() {
        // no-op by default
    }

    abstract suspend fun execute(params: PurchaseRequestParams): Result<String>

    open suspend fun postExecute() {
        // no-op by default
    }

}
