package com.ixtefen.sdk.android.executor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Coroutine dispatchers of the SDK: [IO] runs blocking work on the SDK's shared pool.
 */
object MSDKDispatchers {
    val IO: CoroutineDispatcher = MSDKThreadPools.default.asCoroutineDispatcher()
}
