/*
 * Value type for one transaction's item details, whose equality and hash both cover all seven
 * constructor properties, so equal instances always hash alike.
 */
package com.ixtefen.sdk.android.payment.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
class TransactionInfo(
    val transactionId: String,
    val quantity: Int,
    val remainingDays: Int,
    val rebateId: Long,
    val appPoints: Int,
    val name: String,
    val icon: String
) {
    /**
     * Only instances of exactly the same runtime class can be equal, so a subclass instance never
     * equals a TransactionInfo; after that, every property must match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TransactionInfo

        if (transactionId != other.transactionId) return false
        if (quantity != other.quantity) return false
        if (remainingDays != other.remainingDays) return false
        if (rebateId != other.rebateId) return false
        if (appPoints != other.appPoints) return false
        if (name != other.name) return false
        if (icon != other.icon) return false

        return true
    }

    /**
     * Folds the fields in declaration order with the factor 31; rebateId, a Long, enters through
     * its own hashCode, and any Int overflow simply wraps.
     */
    override fun hashCode(): Int {
        var result = transactionId.hashCode()
        result = 31 * result + quantity
        result = 31 * result + remainingDays
        result = 31 * result + rebateId.hashCode()
        result = 31 * result + appPoints
        result = 31 * result + name.hashCode()
        result = 31 * result + icon.hashCode()
        return result
    }
}
