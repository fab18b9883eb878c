/*
 * Defines the payment errors as shared MSDKError instances. SDK-level codes run from 4000 to 4010,
 * and the nested Platform object holds negative codes for Google Billing Library failures.
 */
package com.ixtefen.sdk.android.payment

import com.ixtefen.sdk.android.model.MSDKError

object PaymentError {

    @JvmField
    val PAYMENT_FAILED = MSDKError(code = 4000, errorMessage = "Payment failed")
    @JvmField
    val REDEEM_NOT_AVAILABLE =
        MSDKError(code = 4001, errorMessage = "Redeem is not available")
    @JvmField
    val ALREADY_REDEEMED = MSDKError(code = 4002, errorMessage = "Already redeemed")
    @JvmField
    val REDEEM_LIMIT_REACHED = MSDKError(
        code = 4003,
        errorMessage = "The redemption limit is reached"
    )
    @JvmField
    val SUBSCRIPTION_BINDING_FAILED =
        MSDKError(code = 4004, errorMessage = "Server binding subscription failed")
    /**
     * PaymentFlow compares a failure against this value with !=, so changing it changes which
     * failed purchases keep their cached game data.
     */
    @JvmField
    val PENDING_TRANSACTION = MSDKError(code = 4005, errorMessage = "Pending transaction")
    @JvmField
    val PRODUCT_NOT_FOUND = MSDKError(code = 4006, errorMessage = "The product is not found")
    @JvmField
    val PRODUCT_SKU_NOT_FOUND = MSDKError(code = 4007, errorMessage = "Product SKU is not found")
    @JvmStatic
    val INVALID_ACCOUNT_IDENTIFIER = MSDKError(
        code = 4008,
        errorMessage = "The account identifier is invalid"
    )
    @JvmStatic
    val PAYMENT_NOT_ELIGIBLE = MSDKError(
        code = 4009,
        errorMessage = "Not allowed to make payment due to server's constraints"
    )

    @JvmField
    val CONNECT_BILLING_SERVICE_FAILED = MSDKError(
        code = 4010,
        errorMessage = "Failed to connect billing service"
    )

    /**
     * These codes are negative, which keeps platform failures apart from the positive SDK codes
     * above.
     */
    object Platform {

        // Google Billing Library
        @JvmField
        val GOOGLE_BILLING_PENDING_TRANSACTION = MSDKError(
            code = -2001,
            errorMessage = "Pending transaction for Google billing API"
        )
        @JvmField
        val BILLING_PRODUCT_ACKNOWLEDGE_FAILED = MSDKError(
            code = -2002,
            errorMessage = "Product Acknowledge failed"
        )
        @JvmField
        val PAYMENT_CHANNEL_NOT_FOUND = MSDKError(
            code = -2003,
            errorMessage = "The payment channel is not found"
        )
    }
}
