@file:JvmName("GoogleBillingAPIKt")

package com.ixtefen.sdk.android.payment

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesResult

private fun BillingResult.isSuccess(): Boolean {
    return responseCode == BillingClient.BillingResponseCode.OK
}

/**
 * A purchases query counts as successful only when its billing response code is OK.
 */
private fun PurchasesResult.isSuccess(): Boolean {
    return billingResult.isSuccess()
}
