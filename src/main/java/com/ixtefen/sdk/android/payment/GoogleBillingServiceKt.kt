@file:JvmName("GoogleBillingServiceKt")

package com.ixtefen.sdk.android.payment

import androidx.annotation.VisibleForTesting
import com.android.billingclient.api.Purchase
import com.ixtefen.sdk.android.payment.model.Denomination

/**
 * Null when the purchase carries no account identifiers.
 */
val Purchase.accountId: String? get() = accountIdentifiers?.obfuscatedAccountId

val Purchase.profileId: String? get() = accountIdentifiers?.obfuscatedProfileId

@VisibleForTesting
val Denomination.skuType: String get() = if (isSubscription) "subs" else "inapp"

val Purchase.isPending: Boolean get() = purchaseState == Purchase.PurchaseState.PENDING
