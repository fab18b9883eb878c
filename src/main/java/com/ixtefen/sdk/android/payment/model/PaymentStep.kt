/*
 * Lists the integer payment steps as constants, from NOT_STARTED at 0 to CONSUME at 7. The
 * source-retained annotation marks functions, parameters and local variables that hold these
 * values.
 */
package com.ixtefen.sdk.android.payment.model

@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.LOCAL_VARIABLE
)
@Retention(AnnotationRetention.SOURCE)
internal annotation class PaymentStep {
    companion object {
        const val NOT_STARTED = 0
        const val INITIATE_PAYMENT = 1
        const val QUERY_DETAILS = 2
        const val CHECK_ELIGIBILITY = 3
        const val LAUNCH_PAYMENT = 4
        const val RECEIVE_RESULTS = 5
        const val COMMIT = 6
        const val CONSUME = 7
    }
}
