package com.ixtefen.sdk.android.exts

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.model.MSDKError

/**
 * Handles the successful result by invoking the provided callback with the given [data].
 *
 * @receiver [Callback] The callback to be invoked with the successful result.
 * @param data The data to be passed to the callback in case of success.
 */
@JacocoExcludeGenerated
fun <T> Callback<T>.onResult(data: T): Unit = onResult(Result.Success(data))

/**
 * Handles the failure result by invoking the provided callback with the given [error].
 *
 * @receiver [Callback] The callback to be invoked with the failure result.
 * @param error The [MSDKError] to be passed to the callback.
 * @param causeMessage An optional message describing the cause of the error.
 */
@JacocoExcludeGenerated
fun <T> Callback<T>.onResult(error: MSDKError, causeMessage: String? = null): Unit =
    onResult(Result.Failure(error.withCauseMessage(causeMessage)))

/**
 * Handles the failure result by invoking the provided callback with the given [error].
 *
 * @receiver [Callback] The callback to be invoked with the failure result.
 * @param error The [MSDKError] to be passed to the callback.
 * @param cause An optional [Throwable] representing the cause of the error.
 */
@JacocoExcludeGenerated
fun <T> Callback<T>.onResult(error: MSDKError, cause: Throwable?): Unit =
    onResult(Result.Failure(error.withCause(cause)))
