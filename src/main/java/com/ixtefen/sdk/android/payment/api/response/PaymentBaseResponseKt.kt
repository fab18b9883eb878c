/*
 * Unwraps a Retrofit payment response through the shared unwrap helper. The body goes to transform
 * only when the result code is 0 or 3; any other code throws SERVER_ERROR carrying the code and
 * error text.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import retrofit2.Response

internal fun <T : PaymentBaseResponse, R> Response<T>.unwrapPaymentResponse(
    transform: (T) -> R
): R = unwrap(
    transform = {
        if (it.code == 0 || it.code == 3) {
            transform(it)
        } else {
            throw CommonError.SERVER_ERROR.withCauseMessage("code: ${it.code}, error: ${it.error}")
        }
    },
    null
)

/**
 * Identity overload that returns the body itself under the same code check.
 */
internal fun <T : PaymentBaseResponse> Response<T>.unwrapPaymentResponse(): T {
    return unwrapPaymentResponse { it }
}
