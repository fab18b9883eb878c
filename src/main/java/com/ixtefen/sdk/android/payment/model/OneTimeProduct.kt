/*
 * Pairs a Play Billing product with its one-time purchase offer. At construction it copies the
 * offer's micros amount, formatted price and currency code.
 */
package com.ixtefen.sdk.android.payment.model

import com.android.billingclient.api.ProductDetails

class OneTimeProduct(
    productDetails: ProductDetails,
    oneTimePurchaseOfferDetails: ProductDetails.OneTimePurchaseOfferDetails,
) : Product(
    productDetails
) {

    val priceAmountMicros: Long = oneTimePurchaseOfferDetails.priceAmountMicros
    val price: String = oneTimePurchaseOfferDetails.formattedPrice
    val currencyCode: String = oneTimePurchaseOfferDetails.priceCurrencyCode

}
