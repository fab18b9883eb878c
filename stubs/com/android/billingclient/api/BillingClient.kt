/*
 * Stand-in for Google Play Billing's client (com.android.billingclient:billing 7.x, not served): a
 * billing service. It talks to PlayStore, this machine's stand-in for the Play Store's billing
 * service, which answers unpaid: every purchase flow ends with the buyer backing out
 * (USER_CANCELED). Called members only.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    annotation class BillingResponseCode {
        companion object {
            const val SERVICE_DISCONNECTED = -1
            const val OK = 0
            const val USER_CANCELED = 1
            const val ITEM_UNAVAILABLE = 4
            const val DEVELOPER_ERROR = 5
            const val ERROR = 6
            const val ITEM_ALREADY_OWNED = 7
            const val ITEM_NOT_OWNED = 8
        }
    }

    annotation class ConnectionState {
        companion object {
            const val DISCONNECTED = 0
            const val CONNECTING = 1
            const val CONNECTED = 2
            const val CLOSED = 3
        }
    }

    annotation class ProductType {
        companion object {
            const val INAPP = "inapp"
            const val SUBS = "subs"
        }
    }

    annotation class SkuType

    annotation class FeatureType {
        companion object {
            const val SUBSCRIPTIONS = "subscriptions"
        }
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        private var pendingPurchases: PendingPurchasesParams? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun enablePendingPurchases(params: PendingPurchasesParams) = apply { pendingPurchases = params }

        fun build(): BillingClient {
            val listener = checkNotNull(listener) { "Please provide a valid listener for purchases updates." }
            checkNotNull(pendingPurchases) { "Pending purchases for one-time products must be supported." }
            return BillingClient(listener)
        }
    }

    @ConnectionState
    var connectionState: Int = ConnectionState.DISCONNECTED
        private set

    val isReady: Boolean get() = connectionState == ConnectionState.CONNECTED

    /**
     * Sets CONNECTED and reports OK before returning; the real client connects asynchronously, can
     * fail, and calls onBillingServiceDisconnected when the link drops, which this stub never
     * does.
     */
    fun startConnection(listener: BillingClientStateListener) {
        if (connectionState == ConnectionState.CLOSED) {
            listener.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR, "Client is already closed"))
            return
        }
        connectionState = ConnectionState.CONNECTED
        listener.onBillingSetupFinished(result(BillingResponseCode.OK))
    }

    fun endConnection() {
        connectionState = ConnectionState.CLOSED
    }

    /**
     * Only the subscriptions feature is known here, and any other name gets DEVELOPER_ERROR,
     * though the real client knows many more features.
     */
    fun isFeatureSupported(@FeatureType feature: String): BillingResult = when {
        !isReady -> result(BillingResponseCode.SERVICE_DISCONNECTED)
        feature == FeatureType.SUBSCRIPTIONS -> result(BillingResponseCode.OK)
        else -> result(BillingResponseCode.DEVELOPER_ERROR, "Unknown feature $feature")
    }

    /** Shows the checkout; its outcome reaches the PurchasesUpdatedListener on the main thread. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult =
        if (!isReady) result(BillingResponseCode.SERVICE_DISCONNECTED) else PlayStore.launch(activity, params, listener)

    /**
     * Answers on the caller's thread before returning, from PlayStore's catalogue, where the real
     * query goes to the Play Store asynchronously.
     */
    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        if (!isReady) return listener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), emptyList())
        listener.onProductDetailsResponse(result(BillingResponseCode.OK), PlayStore.details(params.productList))
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        if (!isReady) return listener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), emptyList())
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), PlayStore.purchases(params.productType))
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        listener.onAcknowledgePurchaseResponse(
            if (!isReady) result(BillingResponseCode.SERVICE_DISCONNECTED) else PlayStore.acknowledge(params.purchaseToken)
        )
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        listener.onConsumeResponse(
            if (!isReady) result(BillingResponseCode.SERVICE_DISCONNECTED) else PlayStore.consume(params.purchaseToken),
            params.purchaseToken,
        )
    }

    companion object {
        /**
         * The context is ignored here, while the real builder needs it to reach the Play Store.
         */
        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder()

        internal fun result(code: Int, message: String = "") =
            BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build()
    }
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)

    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}
