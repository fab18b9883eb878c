/*
 * Stand-in for the Play Store's billing service behind the Billing library (a billing service that
 * cannot be had): this app's product catalogue as the Play Console would list it, the purchases the
 * user still owns (not consumed), and the checkout. A checkout ends as Checkout's buyer says, which
 * is unpaid unless a test's hook put another buyer there. Purchases are signed with the app's
 * licence key pair, made when the process starts; the game server's stand-in checks signatures with
 * its public half.
 */
package com.android.billingclient.api

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import org.json.JSONArray
import org.json.JSONObject
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.security.Signature
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

internal object PlayStore {
    private const val INFINITE_RECURRING = 1
    private const val FINITE_RECURRING = 2

    /**
     * A new pair is made each time the process starts, so signatures from an earlier run no longer
     * verify, whereas an app's real licence key stays fixed.
     */
    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    /** The app's licence key, as the Play Console shows it to the developer. */
    val licenseKey: PublicKey get() = keys.public

    private val catalogue: Map<String, ProductDetails> = listOf(
        inApp("diamond_60", "60 Diamonds", 990_000),
        inApp("diamond_300", "300 Diamonds", 4_990_000),
        inApp("monthly_card", "Monthly Card", 4_990_000),
        inApp("dragon_bundle", "Dragon Bundle", 1_990_000),
        inApp("event_pack", "Phoenix Pack", 2_990_000),
        ProductDetails(
            "vip_monthly", ProductType.SUBS, "VIP Monthly (Security)", "VIP Monthly", "VIP Monthly", null,
            listOf(
                offer("monthly", null, phase(2_990_000, "P1M", 0, INFINITE_RECURRING)),
                offer("monthly", "first-week-free", phase(0, "P1W", 1, FINITE_RECURRING), phase(2_990_000, "P1M", 0, INFINITE_RECURRING)),
            ),
        ),
    ).associateBy { it.productId }

    /** purchase token -> a purchase the user owns (consumed ones leave) */
    private val owned = ConcurrentHashMap<String, Purchase>()
    private val nextOrder = AtomicLong(1)

    private fun price(micros: Long) = if (micros == 0L) "Free" else "$%.2f".format(micros / 1_000_000.0)

    private fun inApp(id: String, name: String, micros: Long) = ProductDetails(
        id, ProductType.INAPP, "$name (Security)", name, name,
        ProductDetails.OneTimePurchaseOfferDetails(price(micros), micros, "USD"), null,
    )

    private fun phase(micros: Long, period: String, cycles: Int, mode: Int) =
        ProductDetails.PricingPhase(price(micros), micros, "USD", period, cycles, mode)

    private fun offer(basePlan: String, offerId: String?, vararg phases: ProductDetails.PricingPhase) =
        ProductDetails.SubscriptionOfferDetails(
            basePlan, offerId, listOfNotNull(offerId), "$basePlan:${offerId ?: "base"}", ProductDetails.PricingPhases(phases.toList()),
        )

    private fun result(code: Int, message: String = "") = BillingClient.result(code, message)

    fun details(products: List<QueryProductDetailsParams.Product>): List<ProductDetails> =
        products.mapNotNull { product -> catalogue[product.productId]?.takeIf { it.productType == product.productType } }

    /**
     * Subscriptions stay owned until reset, never lapsing or renewing at the end of a billing
     * period as they do on Play.
     */
    fun purchases(@ProductType type: String): List<Purchase> =
        owned.values.filter { catalogue[it.products.first()]?.productType == type }.sortedBy { it.purchaseTime }

    /**
     * The activity is ignored and only the first product in the list is checked out.
     */
    fun launch(activity: Activity, params: BillingFlowParams, listener: PurchasesUpdatedListener): BillingResult {
        val asked = params.productDetailsParamsList.first()
        val product = catalogue[asked.productDetails.productId] ?: return result(BillingResponseCode.ITEM_UNAVAILABLE)
        if (product.productType == ProductType.SUBS && product.subscriptionOfferDetails!!.none { it.offerToken == asked.offerToken }) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "Invalid offer token")
        }
        // No checkout screen is shown: Checkout's buyer decides the outcome at once, unpaid unless
        // a test's hook replaced it, and the result is posted to the main thread.
        Handler(Looper.getMainLooper()).post {
            when {
                owned.values.any { product.productId in it.products } ->
                    listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null)
                else -> when (val state = Checkout.buyer.pay(product, params)) {
                    Purchase.PurchaseState.UNSPECIFIED_STATE ->
                        listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "The user backed out"), null)
                    else -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), listOf(record(product, params, state)))
                }
            }
        }
        return result(BillingResponseCode.OK)
    }

    private fun record(product: ProductDetails, params: BillingFlowParams, state: Int): Purchase {
        val token = UUID.randomUUID().toString()
        // Order ids here have two four-digit groups, the first being GPA.0000-0001, where Play's
        // have more groups.
        return store(
            JSONObject()
                .put("orderId", "GPA.%04d-%04d".format(nextOrder.get() / 10_000, nextOrder.getAndIncrement() % 10_000))
                .put("packageName", "com.ixtefen.game.lmjx")
                .put("productIds", JSONArray(listOf(product.productId)))
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", state)
                .put("purchaseToken", token)
                .put("quantity", 1)
                .put("acknowledged", false)
                .put("obfuscatedAccountId", params.obfuscatedAccountId.orEmpty())
                .put("obfuscatedProfileId", params.obfuscatedProfileId.orEmpty())
        )
    }

    private fun store(json: JSONObject): Purchase {
        val text = json.toString()
        val signature = Signature.getInstance("SHA256withRSA").run {
            initSign(keys.private)
            update(text.toByteArray())
            Base64.getEncoder().encodeToString(sign())
        }
        return Purchase(text, signature).also { owned[it.purchaseToken] = it }
    }

    fun acknowledge(token: String): BillingResult {
        val purchase = owned[token] ?: return result(BillingResponseCode.ITEM_NOT_OWNED)
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "Only purchased items can be acknowledged")
        }
        // Replaces the entry with a re-signed copy; nothing here refunds a purchase left
        // unacknowledged, as Play does after three days.
        store(JSONObject(purchase.originalJson).put("acknowledged", true))
        return result(BillingResponseCode.OK)
    }

    fun consume(token: String): BillingResult {
        val purchase = owned[token] ?: return result(BillingResponseCode.ITEM_NOT_OWNED)
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "Only purchased items can be consumed")
        }
        owned.remove(token)
        return result(BillingResponseCode.OK)
    }

    /** Forgets every purchase, as a fresh Play account would have none. */
    fun reset() = owned.clear()
}
