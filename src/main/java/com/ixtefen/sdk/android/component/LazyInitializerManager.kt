/*
 * Keeps a process-wide set of Startup initializer classes that the manifest marks for lazy
 * startup, and runs them on demand. discover must run first: it reads the metadata of the
 * InitializationProvider entry and keeps each key whose value equals the msdk_startup_lazily
 * string resource and that names an Initializer class. The find methods then select stored classes
 * by assignable type, and lazilyInitialize hands one class to AppInitializer, which needs
 * MSDK.application to be set.
 */
package com.ixtefen.sdk.android.component

import android.content.Context
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.startup.Initializer
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.utils.PackageManagerUtils
import java.util.concurrent.CopyOnWriteArraySet

@JacocoExcludeGenerated
object LazyInitializerManager {
    /**
     * CopyOnWriteArraySet keeps entries unique and lets lookups iterate while discover adds to it.
     */
    private val initializerClasses = CopyOnWriteArraySet<Class<out Initializer<*>>>()

    /**
     * Collects the initializers marked for lazy startup in the metadata of [InitializationProvider].
     */
    fun discover(context: Context) {
        val providerInfo = PackageManagerUtils.getProviderInfo(
            InitializationProvider::class.java.name
        )
        val metadata = providerInfo?.metaData
        val initializationLazily = context.getString(R.string.msdk_startup_lazily)
        if (metadata != null) {
            // A key whose class cannot be loaded stops the loop, so later keys are skipped, while
            // classes added before it stay.
            try {
                val keys = metadata.keySet()
                keys.forEach { key ->
                    val value = metadata.getString(key, null)
                    if (initializationLazily == value) {
                        val clazz = Class.forName(key)
                        if (Initializer::class.java.isAssignableFrom(clazz)) {
                            @Suppress("UNCHECKED_CAST")
                            initializerClasses.add(clazz as Class<out Initializer<*>>)
                        }
                    }
                }
            } catch (_: ClassNotFoundException) {
            }
        }
    }

    fun <T> findInitializer(initializer: Class<T>): Class<out Initializer<*>>? {
        return initializerClasses.firstOrNull { initializer.isAssignableFrom(it) }
    }

    fun <T> findInitializers(initializer: Class<T>): Sequence<Class<out Initializer<*>>> {
        return initializerClasses.asSequence().filter { initializer.isAssignableFrom(it) }
    }

    fun <T> lazilyInitialize(initializer: Class<out Initializer<*>>): T {
        @Suppress("UNCHECKED_CAST")
        val initializations: T = AppInitializer.getInstance(MSDK.application)
            .initializeComponent(initializer as Class<out Initializer<Any>>) as T
        return initializations
    }
}
