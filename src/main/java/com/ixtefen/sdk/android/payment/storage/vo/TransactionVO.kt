package com.ixtefen.sdk.android.payment.storage.vo

import f5.c_2

internal data class TransactionVO(
        @c_2("key") val key: String = "",
        @c_2("currency") val currency: String = "",
        @c_2("region") val region: String = "",
        @c_2("price_amount_micros") val priceAmountMicro: Long,
) {

    /**
     * The default price of -1 makes isValid false until a real price is set.
     */
    constructor() : this("", "", "", DEFAULT_PRICE_AMOUNT)

    fun isValid(expectedKey: String): Boolean {
        // A zero price passes; only negative prices fail.
        return expectedKey == key && currency.isNotEmpty() && priceAmountMicro >= 0
    }

    companion object {
        const val DEFAULT_PRICE_AMOUNT = -1L
    }
}
