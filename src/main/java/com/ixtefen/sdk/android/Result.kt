/*
 * Models an operation's outcome as Success carrying data or Failure carrying an MSDKError, with
 * helpers to test and extract either side.
 */
package com.ixtefen.sdk.android

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.model.MSDKError

@JacocoExcludeGenerated
sealed class Result<out T> {
    @JacocoExcludeGenerated
    data class Success<T>(val data: T) : Result<T>()

    @JacocoExcludeGenerated
    data class Failure(val error: MSDKError) : Result<Nothing>() {
        constructor(errorCode: Int, errorMessage: String) : this(MSDKError(errorCode, errorMessage))
    }

    val isSuccess get() = this is Success
    /**
     * Casts without checking, so calling it on a Failure throws, while unwrapOrNull returns null
     * instead.
     */
    fun unwrap(): T = (this as Success<T>).data
    fun unwrapOrNull(): T? = (this as? Success<T>)?.data

    val isFailed get() = this is Failure
    fun getErrorInfo(): MSDKError = (this as Failure).error

    companion object {
        val SUCCESS = Success("Success")
    }
}
