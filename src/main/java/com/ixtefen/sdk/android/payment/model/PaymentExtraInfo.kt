/*
 * Pairs an optional eligibility result with the current payment step, which is one of the
 * PaymentStep values.
 */
package com.ixtefen.sdk.android.payment.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
class PaymentExtraInfo(
    val paymentEligibility: PaymentEligibility?,
    val paymentStep: Int,
) {
    companion object {
        /**
         * Initial state: no eligibility result yet and the step at NOT_STARTED.
         */
        internal fun default() = PaymentExtraInfo(
            paymentEligibility = null,
            paymentStep = PaymentStep.NOT_STARTED,
        )
    }
}
