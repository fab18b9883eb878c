/*
 * Stand-in for Google Play Billing's ProductDetails (com.android.billingclient:billing 7.x, not
 * served): a product of PlayStore's catalogue with its one-time offer or subscription offers.
 */
package com.android.billingclient.api

class ProductDetails internal constructor(
    val productId: String,
    @BillingClient.ProductType val productType: String,
    val title: String,
    val name: String,
    val description: String,
    val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails?,
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>?,
) {
    class OneTimePurchaseOfferDetails internal constructor(
        val formattedPrice: String,
        val priceAmountMicros: Long,
        val priceCurrencyCode: String,
    )

    class SubscriptionOfferDetails internal constructor(
        val basePlanId: String,
        val offerId: String?,
        val offerTags: List<String>,
        val offerToken: String,
        val pricingPhases: PricingPhases,
    )

    class PricingPhases internal constructor(val pricingPhaseList: List<PricingPhase>)

    class PricingPhase internal constructor(
        val formattedPrice: String,
        val priceAmountMicros: Long,
        val priceCurrencyCode: String,
        val billingPeriod: String,
        val billingCycleCount: Int,
        val recurrenceMode: Int,
    )

    /**
     * Prints only the id and type, while the real toString also prints the product's JSON and more
     * fields.
     */
    override fun toString() = "ProductDetails{productId='$productId', productType='$productType'}"
}
