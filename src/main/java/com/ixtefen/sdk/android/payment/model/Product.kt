/*
 * Wraps a Play Billing ProductDetails in a sealed product type that copies its text fields and
 * product id, while price and currency are resolved by subtype. The factory chooses the subtype
 * from the product type string and returns null when the matching offer details are missing, when
 * a subscription has no base plans, or for any other type.
 */
package com.ixtefen.sdk.android.payment.model

import com.android.billingclient.api.ProductDetails

sealed class Product(val productDetails: ProductDetails) {
    val title: String = productDetails.title
    val name: String = productDetails.name
    val description: String = productDetails.description
    val productId: String = productDetails.productId

    /**
     * Recomputed on each read: one-time products report their own micros, and subscriptions report
     * those of their standardOffer.
     */
    val priceAmountInMicros: Long
        get() = when (this) {
            is OneTimeProduct -> priceAmountMicros
            is SubscriptionProduct -> standardOffer.priceAmountMicros
        }

    val priceCurrencyCode: String
        get() = when (this) {
            is OneTimeProduct -> currencyCode
            is SubscriptionProduct -> standardOffer.currencyCode
        }

    companion object {
        fun create(productDetails: ProductDetails): Product? {
            // Only "inapp" and "subs" map to a subtype. Each elvis `return null` exits create
            // itself, not just the branch.
            return when (productDetails.productType) {
                "inapp" -> OneTimeProduct(
                    productDetails,
                    productDetails.oneTimePurchaseOfferDetails ?: return null
                )
                "subs" -> {
                    // A subscription with offer details but an empty basePlans list is still
                    // rejected below, so create never returns a subscription without base plans.
                    val subProduct = SubscriptionProduct(
                        productDetails,
                        productDetails.subscriptionOfferDetails ?: return null
                    )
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
}
