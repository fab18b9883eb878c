/*
 * An exception that carries a numeric code, and whose identity is the code alone.
 */
package com.ixtefen.sdk.android.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

data class MSDKError(
    val code: Int,
    internal val errorMessage: String,
    internal val errorCause: Throwable = Throwable(""),
) : Exception(errorMessage, errorCause.ensureMessageIsNotNull()){

    /**
     * equals and hashCode use only the code, so two errors with the same code but different
     * messages or causes count as equal, for example in a set.
     */
    override fun equals(other: Any?): Boolean {
        if(other !is MSDKError) return false
        return this.code == other.code
    }

    override fun hashCode(): Int {
        return code.hashCode()
    }

    /**
     * Falls back to the cause's localized message, or to an empty string, when errorMessage is
     * empty.
     */
    override val message: String
        get() = if (errorMessage.isNotEmpty()) {
            errorMessage
        } else {
            errorCause.localizedMessage ?: ""
        }

    override val cause: Throwable
        get() = errorCause

    @JacocoExcludeGenerated
    override fun getLocalizedMessage(): String {
        return "[$code] $errorMessage, ${errorCause.localizedMessage}"
    }
}
