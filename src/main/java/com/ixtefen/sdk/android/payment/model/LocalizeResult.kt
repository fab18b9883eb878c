/*
 * Outcome of localization. create maps true to SUCCEED and false to FAILED, never to
 * NOT_SPECIFIED.
 */
package com.ixtefen.sdk.android.payment.model

enum class LocalizeResult {
    NOT_SPECIFIED,
    SUCCEED,
    FAILED;

    companion object {
        fun create(succeeded: Boolean): LocalizeResult {
            return if (succeeded) {
                SUCCEED
            } else {
                FAILED
            }
        }
    }
}
