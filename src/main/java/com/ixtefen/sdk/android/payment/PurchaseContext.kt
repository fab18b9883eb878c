/*
 * Per-purchase state shared by the processors. It is a data class with var fields, so reassigning
 * billingApi or productDetails changes its equality and hash.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.payment.model.Product
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams

internal data class PurchaseContext(
    val activity: Activity,
    val transactionKey: String,
    val mediator: PaymentMediator,
    val token: AuthToken,
    val params: PurchaseRequestParams,
    var billingApi: GoogleBillingAPI,
    val transactionRecord: TransactionRecord,
    var productDetails: Product? = null
)
