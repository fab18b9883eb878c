package com.ixtefen.sdk.android

/**
 * Receives the outcome of an SDK call. Java implements it with the exact type, e.g.
 * `onResult(Result<String>)`; Kotlin passes a lambda, `Callback { result -> }`.
 */
fun interface Callback<T> {
    fun onResult(result: @JvmSuppressWildcards Result<T>)
}
