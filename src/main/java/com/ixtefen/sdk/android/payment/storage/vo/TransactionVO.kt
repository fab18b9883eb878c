/*
 * Holds a transaction's key, currency, region and price in micros under Gson field names. isValid
 * needs a matching key, a nonempty currency and a nonnegative price, so the -1 price from the
 * no-arg constructor always fails.
 */
package com.ixtefen.sdk.android.payment.storage.vo

import com.google.gson.annotations.SerializedName

internal data class TransactionVO(
        @SerializedName("key") val key: String = "",
        @SerializedName("currency") val currency: String = "",
        @SerializedName("region") val region: String = "",
        @SerializedName("price_amount_micros") val priceAmountMicro: Long,
) {

    constructor() : this("", "", "", DEFAULT_PRICE_AMOUNT)

    fun isValid(expectedKey: String): Boolean {
        return expectedKey == key && currency.isNotEmpty() && priceAmountMicro >= 0
    }

    companion object {
        const val DEFAULT_PRICE_AMOUNT = -1L
    }
}
