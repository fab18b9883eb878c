/*
 * Shared base for payment reply bodies, which adds the legacy result code to HandleErrorResponse;
 * success means the code is exactly 0.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.login.model.HandleErrorResponse
import com.ixtefen.sdk.android.model.LegacyResponseCode
import com.google.gson.annotations.SerializedName

internal open class PaymentBaseResponse : HandleErrorResponse() {

    @LegacyResponseCode
    @SerializedName("result")
    val code: Int = -1000

    /**
     * Stricter than unwrapPaymentResponse, which also accepts code 3.
     */
    val isSuccess: Boolean
        get() = code == 0

}
