/*
 * Holds the result of an eligibility check together with the currency and the price, in micros,
 * that it applies to.
 */
package com.ixtefen.sdk.android.payment.model

import com.ixtefen.sdk.android.payment.api.response.PaymentEligibilityResponse

data class PaymentEligibility(
    val eligible: Boolean,
    val reason: String,
    val totalLimitInLocalCurrency: Double,
    val currencyCode: String,
    val priceAmountMicros: Long = 0L,
) {
    /**
     * Copies eligibility and reason from the response and maps its totalLimitInCurrency across,
     * while the currency code and price micros come from the caller.
     */
    internal constructor(
        response: PaymentEligibilityResponse,
        currencyCode: String,
        priceAmountMicros: Long,
    ) : this(
        eligible = response.eligible,
        reason = response.reason,
        totalLimitInLocalCurrency = response.totalLimitInCurrency,
        currencyCode = currencyCode,
        priceAmountMicros = priceAmountMicros,
    )
}
