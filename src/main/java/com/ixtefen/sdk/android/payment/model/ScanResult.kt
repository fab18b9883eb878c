/*
 * Pairs the purchases that succeeded with the consumption failures from one scan.
 */
package com.ixtefen.sdk.android.payment.model

data class ScanResult(
    val succeedPurchases: List<PurchasedItemInfo>,
    val failedPurchases: List<ConsumptionFailure>
)
