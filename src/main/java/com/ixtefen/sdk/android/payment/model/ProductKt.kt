package com.ixtefen.sdk.android.payment.model

import com.android.billingclient.api.ProductDetails

/**
 * Picks the pricing phase with the smallest price; minBy throws if the phase list is empty.
 */
internal fun ProductDetails.SubscriptionOfferDetails.getMinPricingPhase(): ProductDetails.PricingPhase =
    this.pricingPhases.pricingPhaseList.minBy { it.priceAmountMicros }
