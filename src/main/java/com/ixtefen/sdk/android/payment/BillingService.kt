/*
 * Declares what a store-specific billing backend must provide: localising channel prices and
 * running a purchase that yields a string result. Inventory scanning and the transaction-finish
 * hook are optional and have default bodies.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.payment.model.PaymentChannel
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams
import com.ixtefen.sdk.android.payment.model.ScanResult

internal interface BillingService {
    suspend fun localizeProductPrice(
        activity: Activity,
        channels: List<PaymentChannel>
    ): Result<List<PaymentChannel>>

    suspend fun purchase(
        activity: Activity,
        transactionId: String,
        authToken: AuthToken,
        params: PurchaseRequestParams,
        callback: PaymentManager.PurchaseCallback
    ): Result<String>

    suspend fun scanPurchaseInventory(
        activity: Activity,
        authToken: AuthToken,
    ): Result<ScanResult> {
        // Backends without inventory scanning inherit this failure and do not need to override the
        // method.
        return Result.Failure(CommonError.UNSUPPORTED_OPERATION)
    }

    fun onTransactionFinish(transactionCount: Int) {
    }
}
