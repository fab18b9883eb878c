package com.ixtefen.sdk.android.exts

import android.app.Activity
import androidx.activity.result.ActivityResult
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError

/**
 * Checks if the activity result was canceled by the user.
 *
 * @receiver [ActivityResult] The result object containing the activity completion status.
 * @return `true` if the activity was canceled, `false` otherwise.
 */
fun ActivityResult.isCanceled(): Boolean = resultCode == Activity.RESULT_CANCELED

/**
 * Checks if the activity result indicates a successful completion.
 *
 * @receiver [ActivityResult] The result object containing the activity completion status.
 * @return `true` if the activity was completed successfully, `false` otherwise.
 */
fun ActivityResult.isOK(): Boolean = resultCode == Activity.RESULT_OK

/**
 * Transforms the activity result into a [Result] instance.
 *
 * @param e Optional [MSDKError] to return when the activity result indicates no success.
 * If [e] is absent, return a default value: [CommonError.USER_CANCELLED] for canceling or [CommonError.UNKNOWN_ERROR] for other error codes.
 * @return A success result when activity completion status is completed successfully. Otherwise, a failure result with [e].
 */
fun ActivityResult.mapToResult(e: MSDKError? = null): Result<String> =
    mapToResult(Result.SUCCESS.data, e)

/**
 * Transforms the activity result into a [Result] instance.
 *
 * @param data Value to return when the activity completion status is completed successfully.
 * @param e Optional [MSDKError] to return when the activity result indicates no success.
 * If [e] is absent, return a default value: [CommonError.USER_CANCELLED] for canceling or [CommonError.UNKNOWN_ERROR] for other error codes.
 * @return A success result when activity completion status is completed successfully. Otherwise, a failure result with [e].
 */
fun <T : Any> ActivityResult.mapToResult(data: T, e: MSDKError? = null): Result<T> =
    if (isOK()) Result.Success(data)
    else Result.Failure(e ?: if (isCanceled()) CommonError.USER_CANCELLED else CommonError.UNKNOWN_ERROR)
