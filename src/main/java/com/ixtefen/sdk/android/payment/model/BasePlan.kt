/*
 * Wraps a base plan's ProductDetails and turns each subscription offer into an Offer, dropping any
 * offer with no pricing phases or an empty offer token. Each Offer takes all of its price fields
 * from the one phase that getMinPricingPhase returns.
 */
package com.ixtefen.sdk.android.payment.model

import com.android.billingclient.api.ProductDetails

internal class BasePlan(
    val id: String,
    subscriptionOfferDetailsList: List<ProductDetails.SubscriptionOfferDetails>,
    val productDetails: ProductDetails
) {
    /**
     * Built once at construction and keeps the order of the given list.
     */
    val offers: List<Offer> = ArrayList<Offer>().apply {
        for (details in subscriptionOfferDetailsList) {
            createOffer(details)?.let(::add)
        }
    }

    class Offer internal constructor(subscriptionOfferDetails: ProductDetails.SubscriptionOfferDetails) {
        val id: String? = subscriptionOfferDetails.offerId
        val token: String = subscriptionOfferDetails.offerToken
        val tags: List<String> = subscriptionOfferDetails.offerTags
        /**
         * Every price field below comes from this single phase, so they describe the same phase.
         */
        private val pricing: ProductDetails.PricingPhase = subscriptionOfferDetails.getMinPricingPhase()
        val price: String = pricing.formattedPrice
        val priceAmountMicros: Long = pricing.priceAmountMicros
        val currencyCode: String = pricing.priceCurrencyCode
        val cycleCount: Int = pricing.billingCycleCount
        val billingPeriod: String = pricing.billingPeriod
        val recurrenceMode: Int = pricing.recurrenceMode
    }

    // Skips offers without pricing phases or without an offer token.
    private fun createOffer(subscriptionOfferDetails: ProductDetails.SubscriptionOfferDetails): Offer? {
        return subscriptionOfferDetails.takeIf { it.pricingPhases.pricingPhaseList.isNotEmpty() && it.offerToken.isNotEmpty() }
            ?.let { Offer(it) }
    }

}
