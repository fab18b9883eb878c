/*
 * Builds copies of an MSDKError that carry a different cause, and wraps errors in Result.Failure;
 * each asFailure overload first applies the matching cause helper.
 */
package com.ixtefen.sdk.android.exts

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.model.MSDKError

/**
 * The new cause message joins the existing cause message and the extra text with ", ", dropping
 * null or empty parts. For example, "timeout" and "retry 3" give "timeout, retry 3".
 */
internal infix fun MSDKError.withCauseMessage(extraCauseMessage: String?) = withCause(
    Throwable(
        listOf(
            errorCause.message,
            extraCauseMessage,
        ).mapNotNull { if (it.isNullOrEmpty()) null else it }
            .joinToString(", ")
    )
)

/**
 * A null cause returns this same error; otherwise a new MSDKError keeps code and errorMessage but
 * takes the given cause.
 */
internal infix fun MSDKError.withCause(cause: Throwable?): MSDKError = cause?.let {
    MSDKError(
        code = code,
        errorCause = it,
        errorMessage = errorMessage,
    )
} ?: this

internal fun MSDKError.asFailure(cause: Throwable?): Result.Failure = withCause(cause).asFailure()

internal fun MSDKError.asFailure(extraCauseMessage: String?): Result.Failure =
    withCauseMessage(extraCauseMessage).asFailure()

@JacocoExcludeGenerated
internal fun MSDKError.asFailure(): Result.Failure = Result.Failure(error = this)
