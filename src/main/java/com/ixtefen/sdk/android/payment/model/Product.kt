package com.ixtefen.sdk.android.payment.model

import com.android.billingclient.api.a0_2

/**
 * Sealed, so the price getters' when branches cover every subtype without an else.
 */
sealed class Product(val productDetails: a0_2) {
    val title: String = productDetails.g()
    val name: String = productDetails.b()
    val description: String = productDetails.a()
    val productId: String = productDetails.d()

    /**
     * For subscriptions the price comes from the standard offer, not from a base plan.
     */
    fun getPriceAmountInMicros(): Long =
        when (this) {
            is OneTimeProduct -> priceAmountMicros
            is SubscriptionProduct -> standardOffer.priceAmountMicros
        }

    fun getPriceCurrencyCode(): String =
        when (this) {
            is OneTimeProduct -> currencyCode
            is SubscriptionProduct -> standardOffer.currencyCode
        }

    companion object {
        /**
         * Returns null for any product type other than "inapp" or "subs", or when the matching
         * details are missing.
         */
        fun create(productDetails: a0_2): Product? =
            when (productDetails.e()) {
                "inapp" -> OneTimeProduct(
                    productDetails,
                    productDetails.c() ?: return null
                )
                "subs" -> {
                    val subProduct = SubscriptionProduct(
                        productDetails,
                        productDetails.f() ?: return null
                    )
                    // A subscription without base plans yields null, so callers never get one
                    // without a plan.
                    if (subProduct.basePlans.isNotEmpty()) {
                        subProduct
                    } else {
                        null
                    }
                }
                else -> null
            }
    }
}
