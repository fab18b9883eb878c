/*
 * Unwraps a DataResponse result into its payload and turns a missing payload into an error.
 */
@file:JvmName("DataResponseKt")

package com.ixtefen.sdk.android.model

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.toJsonOrEmpty
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.gson.GsonFactory

/**
 * A Success whose data is null becomes a Failure. The caller's transform picks the error, or
 * SERVER_ERROR when there is none, and the response serialized as JSON is attached through
 * withCauseMessage. A Failure passes through unchanged.
 */
fun <T> Result<DataResponse<T>>.transform(transform: ((DataResponse<T>) -> MSDKError)? = null): Result<T> =
    when (this) {
        is Result.Success -> data.data?.let { Result.Success(it) } ?: Result.Failure(
            (transform?.invoke(this.data) ?: CommonError.SERVER_ERROR).withCauseMessage(
                GsonFactory.gson.toJsonOrEmpty(this.data)
            )
        )

        is Result.Failure -> this
    }
