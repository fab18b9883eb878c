package com.ixtefen.sdk.android.executor

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Thread pools shared by the SDK, also handed to OkHttp's dispatcher and the Facebook SDK.
 */
object MSDKThreadPools {
    private val threadCount = AtomicInteger()

    val default: ExecutorService = Executors.newCachedThreadPool(ThreadFactory { runnable ->
        Thread(runnable, "msdk-pool-${threadCount.incrementAndGet()}").apply { isDaemon = true }
    })
}
