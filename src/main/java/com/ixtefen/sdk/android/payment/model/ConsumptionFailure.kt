/*
 * Pairs a product id with an MSDKError and compares by value: two instances are equal when both
 * fields are equal.
 */
package com.ixtefen.sdk.android.payment.model

import androidx.core.util.ObjectsCompat
import com.ixtefen.sdk.android.model.MSDKError

class ConsumptionFailure(
    val productId: String,
    val error: MSDKError
) {

    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        if (obj !is ConsumptionFailure) {
            return false
        }
        return productId == obj.productId && error == obj.error
    }

    override fun hashCode(): Int {
        // Hashes the same fields that equals compares, as hash-based collections require.
        return ObjectsCompat.hash(productId, error)
    }

}
