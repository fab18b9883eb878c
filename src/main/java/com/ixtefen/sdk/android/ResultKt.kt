/*
 * Extensions over the SDK's Result type (Success carrying data, Failure carrying an MSDKError) for
 * branching, chaining and side effects without unwrapping by hand. fold is the dispatch that
 * onFailure, onSuccess, map and flatMap build on, and a Failure passes through map and flatMap
 * unchanged, so the first error ends a chain. runCatchingError and runCatchingErrorBlocking turn
 * any thrown Throwable into a Failure through toResult, reporting it first when withError is true.
 * The collection helpers pick out the first Failure, so a batch of results fails as a whole.
 */
package com.ixtefen.sdk.android

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.withCause
import com.ixtefen.sdk.android.log.ExceptionReporter
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import java.util.concurrent.CancellationException

@JacocoExcludeGenerated
internal inline fun <T, R> Result<T>.fold(
    onSuccess: (value: T) -> R,
    onFailure: (failure: Result.Failure) -> R,
): R = when (this) {
    is Result.Success -> onSuccess(data)
    is Result.Failure -> onFailure(this)
}

/**
 * A Success whose data is null also falls through to default(), because the elvis cannot tell null
 * data from a Failure.
 */
@JacocoExcludeGenerated
internal inline fun <T> Result<T>.unwrapOr(
    default: () -> T
): T = (this as? Result.Success)?.data ?: default()

@JacocoExcludeGenerated
internal inline fun <T> Result<T>.flatFailure(
    onFailure: (error: MSDKError) -> Unit,
): Result<T> {
    if (this is Result.Failure) {
        onFailure(this.error)
    }
    return this
}

@JacocoExcludeGenerated
internal inline fun <T> Result<T>.flatSuccess(
    onSuccess: (value: T) -> Unit
): Result<T> {
    if (this is Result.Success) {
        onSuccess(this.data)
    }
    return this
}

@JacocoExcludeGenerated
internal inline fun <T> Result<T>.onFailure(
    onFailure: (failure: Result.Failure) -> Unit
): Result<T> {
    return fold(
        onSuccess = { this },
        onFailure = {
            onFailure(it)
            this
        }
    )
}

@JacocoExcludeGenerated
internal inline fun <T> Result<T>.onSuccess(
    onSuccess: (success: Result.Success<T>) -> Unit
): Result<T> {
    return fold(
        onSuccess = {
            onSuccess(this as Result.Success<T>)
            this
        },
        onFailure = { this },
    )
}

@JacocoExcludeGenerated
internal inline fun <R, T> Result<T>.map(
    transform: (value: T) -> R
): Result<R> = fold(
    onSuccess = { Result.Success(transform(it)) },
    onFailure = { it },
)

@JacocoExcludeGenerated
internal inline fun <R, T> Result<T>.flatMap(
    transform: (value: T) -> Result<R>
): Result<R> = fold(
    onSuccess = { transform(it) },
    onFailure = { it },
)

/**
 * Every Throwable is caught, so a coroutine CancellationException also becomes a Failure here
 * instead of propagating.
 */
@JacocoExcludeGenerated
internal suspend inline fun <R> runCatchingError(
    withError: Boolean = false,
    crossinline action: suspend () -> R,
): Result<R> = try {
    Result.Success(action())
} catch (e: Throwable) {
    toResult(e, withError)
}

@JacocoExcludeGenerated
internal inline fun <R> runCatchingErrorBlocking(
    withError: Boolean = false,
    block: () -> R,
): Result<R> = try {
    Result.Success(block())
} catch (e: Throwable) {
    toResult(e, withError)
}

@JacocoExcludeGenerated
private fun toResult(
    e: Throwable, withError: Boolean
): Result.Failure {
    if (withError) {
        ExceptionReporter.e(e)
    }
    return when {
        e is MSDKError -> Result.Failure(e)
        // A CancellationException wrapping an MSDKError gives back that error itself, so a job
        // cancelled with an SDK error keeps it; any other throwable becomes UNKNOWN_ERROR
        // withCause e.
        e is CancellationException && e.cause is MSDKError -> Result.Failure(
            e.cause as MSDKError
        )

        else -> Result.Failure(CommonError.UNKNOWN_ERROR withCause e)
    }
}

@JacocoExcludeGenerated
internal fun Collection<Result<*>>.findAnyFailure(): Result.Failure? = firstNotNullOfOrNull {
    when (it) {
        is Result.Failure -> it
        else -> null
    }
}

/**
 * For example, [Success(1), Failure(x), Failure(y)] returns Failure(x) without calling action;
 * only a collection with no Failure, including an empty one, reaches action.
 */
@JacocoExcludeGenerated
internal inline fun <T, R> Collection<Result<T>>.flatMapResults(
    action: ((Collection<Result<T>>) -> Result<R>)
): Result<R> = findAnyFailure() ?: action(this)
