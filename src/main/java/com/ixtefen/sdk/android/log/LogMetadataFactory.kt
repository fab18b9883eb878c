/*
 * Keeps builders in the order they were registered. On create, it returns what the first builder
 * whose dataClass equals the requested class builds. The result is null when no builder matches or
 * the builder returns null, and when two builders share a class, only the earlier one is ever
 * used.
 */
package com.ixtefen.sdk.android.log

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

import kotlin.reflect.KClass

@JacocoExcludeGenerated
internal object LogMetadataFactory {
    private val builders = arrayListOf<Builder<out LogMetadata>>()

    fun addBuilder(builder: Builder<out LogMetadata>) {
        builders.add(builder)
    }

    inline fun <reified T : LogMetadata> create(): T? = create(T::class)

    fun <T : LogMetadata> create(clazz: KClass<T>): T? {
        val builder = builders.firstOrNull { it.dataClass() == clazz }
        return builder?.let { @Suppress("UNCHECKED_CAST") (it.build() as T?) }
    }

    interface Builder<T : LogMetadata> {
        fun build(): T?
        fun dataClass(): KClass<*>
    }
}
