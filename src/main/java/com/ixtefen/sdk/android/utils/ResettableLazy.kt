package com.ixtefen.sdk.android.utils

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
internal class ResettableLazy<T : Any>(
    private val initializer: () -> T
) : Lazy<T> {

    /**
     * Volatile so that a reset on one thread is seen by readers on other threads. A read racing a
     * reset may still return the old value.
     */
    @Volatile
    private var lazyHolder: Lazy<T> = buildLazy()

    private fun buildLazy() = lazy(initializer)

    override val value: T
        get() = lazyHolder.value

    override fun isInitialized(): Boolean = lazyHolder.isInitialized()

    // Drops the cached value so the next access runs the initializer again
    fun reset() {
        lazyHolder = buildLazy()
    }
}
