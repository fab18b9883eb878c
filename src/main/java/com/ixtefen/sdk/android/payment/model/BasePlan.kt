package com.ixtefen.sdk.android.payment.model

import com.android.billingclient.api.a0_2

internal class BasePlan(
    val id: String,
    subscriptionOfferDetailsList: List<a0_2.e_2>,
    val productDetails: a0_2
) {
    /**
     * Keeps input order, dropping details that createOffer rejects.
     */
    val offers: List<Offer> = ArrayList<Offer>().apply {
        for (details in subscriptionOfferDetailsList) {
            createOffer(details)?.let(::add)
        }
    }

    /**
     * Build only through createOffer, whose checks come before the pricing-phase lookup below.
     */
    class Offer internal constructor(subscriptionOfferDetails: a0_2.e_2) {
        val id: String? = subscriptionOfferDetails.b()
        val token: String = subscriptionOfferDetails.d()
        val tags: List<String> = subscriptionOfferDetails.c()
        /**
         * Every price field below comes from this one phase.
         */
        private val pricing: a0_2.c_2 = getMinPricingPhase(subscriptionOfferDetails)
        val price: String = pricing.c()
        val priceAmountMicros: Long = pricing.d()
        val currencyCode: String = pricing.e()
        val cycleCount: Int = pricing.a()
        val billingPeriod: String = pricing.b()
        val recurrenceMode: Int = pricing.f()
    }

    // Skips offers without pricing phases or without an offer token.
    private fun createOffer(subscriptionOfferDetails: a0_2.e_2): Offer? {
        return subscriptionOfferDetails.takeIf { it.e().a().isNotEmpty() && it.d().isNotEmpty() }
            ?.let { Offer(it) }
    }

}
