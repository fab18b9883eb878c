package com.ixtefen.sdk.android.payment

import com.ixtefen.sdk.android.model.MSDKError

/**
 * SDK payment errors use the codes 4000 to 4010, one code per error.
 */
object PaymentError {

    @JvmField
    val PAYMENT_FAILED = MSDKError(code = 4000, description = "Payment failed")
    @JvmField
    val REDEEM_NOT_AVAILABLE =
        MSDKError(code = 4001, description = "Redeem is not available")
    @JvmField
    val ALREADY_REDEEMED = MSDKError(code = 4002, description = "Already redeemed")
    @JvmField
    val REDEEM_LIMIT_REACHED = MSDKError(
        code = 4003,
        description = "The redemption limit is reached"
    )
    @JvmField
    val SUBSCRIPTION_BINDING_FAILED =
        MSDKError(code = 4004, description = "Server binding subscription failed")
    @JvmField
    val PENDING_TRANSACTION = MSDKError(code = 4005, description = "Pending transaction")
    @JvmField
    val PRODUCT_NOT_FOUND = MSDKError(code = 4006, description = "The product is not found")
    @JvmField
    val PRODUCT_SKU_NOT_FOUND = MSDKError(code = 4007, description = "Product SKU is not found")
    @JvmStatic
    val INVALID_ACCOUNT_IDENTIFIER = MSDKError(
        code = 4008,
        description = "The account identifier is invalid"
    )
    @JvmStatic
    val PAYMENT_NOT_ELIGIBLE = MSDKError(
        code = 4009,
        description = "Not allowed to make payment due to server's constraints"
    )

    @JvmField
    val CONNECT_BILLING_SERVICE_FAILED = MSDKError(
        code = 4010,
        description = "Failed to connect billing service"
    )

    /**
     * Platform billing errors use negative codes from -2001, kept apart from the 40xx codes.
     */
    object Platform {

        // Google Billing Library
        @JvmField
        val GOOGLE_BILLING_PENDING_TRANSACTION = MSDKError(
            code = -2001,
            description = "Pending transaction for Google billing API"
        )
        @JvmField
        val BILLING_PRODUCT_ACKNOWLEDGE_FAILED = MSDKError(
            code = -2002,
            description = "Product Acknowledge failed"
        )
        @JvmField
        val PAYMENT_CHANNEL_NOT_FOUND = MSDKError(
            code = -2003,
            description = "The payment channel is not found"
        )
    }
}
