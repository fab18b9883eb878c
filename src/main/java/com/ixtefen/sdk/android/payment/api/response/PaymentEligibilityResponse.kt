/*
 * Gson body of a payment eligibility check: an eligibility flag, its reason text and a total limit
 * in local currency, on top of the base result code.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
internal class PaymentEligibilityResponse : PaymentBaseResponse() {

    @SerializedName("eligibility")
    var eligible: Boolean = false

    @SerializedName("eligibility_reason")
    var reason: String = ""

    @SerializedName("total_limit_in_local_currency")
    var totalLimitInCurrency: Double = 0.0

}
