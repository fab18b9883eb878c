package com.ixtefen.sdk.android.payment.model

import com.android.billingclient.api.ProductDetails

/**
 * Product that is a subscription.
 *
 * It parses the subscription offer details into base plans.
 * @see ProductDetails.SubscriptionOfferDetails
 * @see BasePlan
 */
internal class SubscriptionProduct(productDetails: ProductDetails, subscriptionDetails: List<ProductDetails.SubscriptionOfferDetails>) : Product(productDetails) {
    /**
     * All the base plans of the subscription that have at least one offer.
     */
    val basePlans = subscriptionDetails.groupBy { it.basePlanId }.mapNotNull {
        // Offers are grouped by base plan id into base plans, and a plan left with no offers is dropped.
        BasePlan(it.key, it.value, productDetails).takeIf { plan -> plan.offers.isNotEmpty() }
    }
    /**
     * The standard offer of the subscription: the first offer without an offer id.
     */
    val standardOffer by lazy {
        // first throws NoSuchElementException when no offer has a null id; lazy defers that until
        // first read.
        basePlans.flatMap { it.offers }.first { it.id == null }
    }
}
