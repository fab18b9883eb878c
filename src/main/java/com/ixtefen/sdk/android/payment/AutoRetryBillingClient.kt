/*
 * Wraps a Play BillingClient so that product and purchase queries, acknowledge and consume run on
 * the IO dispatcher and are repeated, up to five attempts, while they return a code from a fixed
 * retry set. Connection setup becomes a suspend call that resumes once, with the result of
 * whichever listener callback fires first. Launching the purchase flow is a single attempt, and a
 * non-OK outcome is turned into a Result.Failure carrying the code and debug message. Instances
 * come from the companion factory, which hands the caller's purchase listener to the built client
 * and enables pending one-time purchases.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.payment.model.Product
import com.ixtefen.sdk.android.payment.model.SubscriptionProduct
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume

/**
 * add retry for play billing apis calling
 * */
internal class AutoRetryBillingClient(private val client: BillingClient) : GoogleBillingClientAPI {
    override suspend fun startConnection(): BillingResult =
        suspendCancellableCoroutine { continuation ->
            client.startConnection(
                object : BillingClientStateListener {
                    // Both setup-finished and disconnected may fire for one connection attempt;
                    // this flag lets only the first callback deliver a result, so the continuation
                    // is never resumed twice.
                    private val isResumed = AtomicBoolean(false)

                    override fun onBillingSetupFinished(result: BillingResult) {
                        if (isResumed.compareAndSet(false, true)) {
                            // The isActive check skips resuming when the caller's coroutine was
                            // cancelled while waiting.
                            if (continuation.isActive) {
                                continuation.resume(result)
                            }
                        }
                    }

                    override fun onBillingServiceDisconnected() {
                        if (isResumed.compareAndSet(false, true)) {
                            // A disconnect before setup completes is reported as a BillingResult
                            // with code 6, so the caller is not left suspended.
                            val result = BillingResult.newBuilder().setResponseCode(6).build()
                            if (continuation.isActive) {
                                continuation.resume(result)
                            }
                        }
                    }
                },
            )
        }

    override val isReady: Boolean
        get() = client.isReady

    override val connectionState: Int
        get() = client.connectionState

    override fun endConnection() {
        client.endConnection()
    }

    /**
     * Yields true only for an OK response; any other code logs the debug message and yields false.
     */
    override suspend fun isFeatureSupported(feature: String): Boolean =
        client.isFeatureSupported(feature).run {
            (responseCode == BillingClient.BillingResponseCode.OK).also {
                if (!it) Logger.d("GoogleBilling isSubscriptionSupported: ${debugMessage}")
            }
        }

    /**
     * launch purchase flow
     */
    override suspend fun launchBillingFlow(
        activity: Activity,
        accountId: String,
        product: Product,
        serverId: Long,
        roleId: Long,
        isOfferPersonalized: Boolean,
    ): Result<String> {
        val detailsParams =
            BillingFlowParams.ProductDetailsParams.newBuilder().apply {
                setProductDetails(product.productDetails)
                // Subscriptions need an offer token, and the product's standardOffer is always the
                // one used; other product kinds send only their details.
                if (product is SubscriptionProduct) {
                    setOfferToken(product.standardOffer.token)
                }
            }.build()
        val params =
            BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(listOf(detailsParams))
                .setObfuscatedAccountId(accountId)
                .setObfuscatedProfileId("$serverId#$roleId")
                .setIsOfferPersonalized(isOfferPersonalized)
                .build()
        // Not wrapped in retry, so the flow is launched once; the final purchase outcome comes
        // through the PurchasesUpdatedListener, not through this return value.
        val result = client.launchBillingFlow(activity, params)
        return if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            Result.SUCCESS
        } else {
            // The ", msg: ..." suffix is added only for a non-empty debug message, e.g. code 7
            // with an empty message gives "Failed to launch billing flow, code: 7".
            val errorMsg =
                "Failed to launch billing flow, code: ${result.responseCode}" +
                        result.debugMessage?.takeIf(String::isNotEmpty)?.let { ", msg: $it" }.orEmpty()
            Result.Failure(PaymentError.PAYMENT_FAILED.withCauseMessage(errorMsg))
        }
    }

    override suspend fun queryProductDetails(
        skuType: String,
        productIds: List<String>,
    ): ProductDetailsResult {
        return retry("querying product details with skuType: $skuType and ids: $productIds") {
            // One Product entry per id, all sharing skuType; an empty id list yields an empty
            // product list.
            val productList =
                productIds.map { productId ->
                    QueryProductDetailsParams.Product
                        .newBuilder()
                        .setProductId(productId)
                        .setProductType(skuType)
                        .build()
                }
            val params = QueryProductDetailsParams.newBuilder().setProductList(productList).build()
            client.queryProductDetails(params)
        }
    }

    override suspend fun queryPurchases(skuType: String): PurchasesResult {
        return retry("querying purchases with $skuType") {
            val param = QueryPurchasesParams.newBuilder().setProductType(skuType).build()
            client.queryPurchasesAsync(param)
        }
    }

    override suspend fun acknowledge(purchase: Purchase): BillingResult {
        // The joined product ids only label the log lines written by retry.
        return retry("acknowledging ${purchase.products.joinToString(",")}") {
            val param = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            client.acknowledgePurchase(param)
        }
    }

    override suspend fun consume(purchase: Purchase): ConsumeResult {
        return retry("consuming ${purchase.products.joinToString(",")}") {
            val param = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            client.consumePurchase(param)
        }
    }

    /**
     * Runs action repeatedly and returns the first result that succeeds, carries a code outside
     * retryCodes, or comes from the last allowed attempt.
     */
    private suspend fun <R> retry(
        description: String,
        action: suspend () -> R,
    ): R {
        val retryCodes = setOf(6, -1, 2, 3, 12) // response codes that are retried
        var result: R? = null
        for (i in 0 until RETRY_COUNT) {
            // Each attempt runs on the IO dispatcher, with no delay between attempts.
            result = withContext(MSDKDispatchers.IO) { action() }
            // Pulls the response code out of each supported result type; an unknown type maps to
            // 5, which is outside retryCodes, so it is returned after one attempt.
            val responseCode =
                when (result) {
                    is ProductDetailsResult -> result.billingResult.responseCode
                    is PurchasesResult -> result.billingResult.responseCode
                    is ConsumeResult -> result.billingResult.responseCode
                    is BillingResult -> result.responseCode
                    else -> {
                        Logger.d("Unknown result handled in billing logic!!")
                        5
                    }
                }
            Logger.i("$description , round ${i + 1}, response: $responseCode")
            // E.g. codes 12, 12, 0 stop at the third attempt; code 7 returns at once; five
            // straight 6s return the fifth result.
            if (responseCode == 0 || i == RETRY_COUNT - 1 || (responseCode in retryCodes).not()) {
                return result!!
            }
        }
        // With RETRY_COUNT at 5 the loop always returns inside its last round, so this line is not
        // reached.
        return result!!
    }

    companion object {
        /**
         * Counts all attempts, the first included, not extra retries after it.
         */
        private const val RETRY_COUNT = 5

        /**
         * The listener is passed straight to the BillingClient builder, so purchase updates bypass
         * the retry wrapper.
         */
        fun create(onPurchaseUpdate: PurchasesUpdatedListener): GoogleBillingClientAPI =
            AutoRetryBillingClient(
                BillingClient
                    .newBuilder(MSDK.application)
                    .setListener(onPurchaseUpdate)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build(),
            )
    }
}
