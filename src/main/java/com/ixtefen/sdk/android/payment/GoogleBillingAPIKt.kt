/*
 * Extension properties that reduce a billing result, or the billing result inside a purchases
 * query, to a plain OK check.
 */
@file:JvmName("GoogleBillingAPIKt")

package com.ixtefen.sdk.android.payment

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesResult

internal val BillingResult.isSuccess: Boolean
    get() = responseCode == BillingClient.BillingResponseCode.OK

internal val PurchasesResult.isSuccess: Boolean
    get() = billingResult.isSuccess
