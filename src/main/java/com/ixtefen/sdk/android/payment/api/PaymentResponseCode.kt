/*
 * The codes are compile-time Int constants in the companion, and the annotation class itself
 * declares no members.
 */
package com.ixtefen.sdk.android.payment.api

/**
 * Response codes returned by the payment server
 */
@Retention(AnnotationRetention.RUNTIME)
internal annotation class PaymentResponseCode {

    companion object {
        const val ERROR_DISPLAY_RESULT = 2000
        const val ERROR_SUBS_BINDING = 3001
        const val ERROR_SUBS_GET_DETAILS = 3002
        const val ERROR_INIT_EVENT_NOT_ELIGIBLE = 4002
        const val ERROR_CANCEL_EVENT = 4003
        /**
         * This code is single-digit, unlike the other codes, which fall between 2000 and 4003.
         */
        const val PENDING_TRANSACTION = 3
    }
}
