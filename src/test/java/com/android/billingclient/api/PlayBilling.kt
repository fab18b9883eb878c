package com.android.billingclient.api

import android.app.Activity
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.awaitMain

/**
 * The tests' hook on the Play Billing stand-in: the one place that can make its checkout end paid
 * (or pending), by putting a paying buyer at the checkout.
 */
object PlayBilling {

    /** The next checkouts end in [state] (PURCHASED or PENDING). */
    fun pay(state: Int = Purchase.PurchaseState.PURCHASED) {
        Checkout.buyer = Checkout.Buyer { _, _ -> state }
    }

    /** Checkouts end unpaid again, and the Play account owns nothing. */
    fun reset() {
        Checkout.buyer = Checkout.UNPAID
        PlayStore.reset()
    }

    /** The purchases the Play account still owns (not consumed). */
    fun owned(): List<Purchase> = PlayStore.purchases(BillingClient.ProductType.INAPP) + PlayStore.purchases(BillingClient.ProductType.SUBS)

    /** The user buys [productId] (in-app) with the given account and profile ids, outside the app's own flow. */
    fun own(activity: Activity, productId: String, accountId: String, profileId: String, state: Int = Purchase.PurchaseState.PURCHASED): Purchase {
        val client = BillingClient.newBuilder(MSDK.application).setListener { _, _ -> }
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {}
            override fun onBillingServiceDisconnected() {}
        })
        val product = PlayStore.details(
            listOf(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build())
        ).single()
        val buyer = Checkout.buyer
        pay(state)
        val before = owned().size
        client.launchBillingFlow(
            activity,
            BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product).build()))
                .setObfuscatedAccountId(accountId).setObfuscatedProfileId(profileId).build(),
        )
        awaitMain { owned().size > before }
        Checkout.buyer = buyer
        return owned().last()
    }
}
