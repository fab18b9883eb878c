/*
 * A suspending contract over the Play billing client that lets payment code connect, query
 * products and purchases, launch checkout and settle purchases without callbacks.
 * BillingServiceConnection polls connectionState and calls startConnection in a loop until the
 * client reports CONNECTED. It calls endConnection from its delayed shutdown, so implementations
 * must keep connectionState current.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.ProductDetailsResult
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.payment.model.Product

/**
 * Interface to represent functionality of [BillingClient] in Kotlin Coroutine style
 */
internal interface GoogleBillingClientAPI {

    @BillingClient.ConnectionState
    val connectionState: Int

    val isReady: Boolean

    /**
     * Suspends until the setup attempt finishes. The response code of the returned result decides
     * whether BillingServiceConnection retries.
     */
    suspend fun startConnection(): BillingResult

    suspend fun isFeatureSupported(@BillingClient.FeatureType feature: String): Boolean

    fun endConnection()

    /**
     * accountId goes out as the obfuscated account id, and serverId and roleId as the obfuscated
     * profile id "serverId#roleId".
     */
    suspend fun launchBillingFlow(
        activity: Activity,
        accountId: String,
        product: Product,
        serverId: Long,
        roleId: Long,
        isOfferPersonalized: Boolean
    ): Result<String>

    suspend fun queryProductDetails(
        @BillingClient.SkuType skuType: String,
        skuList: List<String>
    ): ProductDetailsResult

    suspend fun queryPurchases(@BillingClient.SkuType skuType: String): PurchasesResult

    suspend fun acknowledge(purchase: Purchase): BillingResult

    /**
     * Under Play Billing, consuming settles a purchase and lets a one-time product be bought
     * again, while acknowledge settles it without that.
     */
    suspend fun consume(purchase: Purchase): ConsumeResult
}
