/*
 * Process-wide registry of platform components, filled by register and by lazy Startup
 * initializers found through LazyInitializerManager. Each lookup first runs any matching lazy
 * initializer whose class has no held instance yet, then filters the held components by class and,
 * optionally, by platform type.
 */
package com.ixtefen.sdk.android.component

import java.util.concurrent.CopyOnWriteArraySet
import kotlin.reflect.KClass

internal object PlatformComponentManager {

    private val components = CopyOnWriteArraySet<PlatformComponent>()

    /**
     * Get a Component without platform type
     */
    fun <T : PlatformComponent> getComponent(componentClass: KClass<*>): T? {
        // Only the first matching initializer is considered, and it is run only when no held
        // component is an instance of it.
        LazyInitializerManager.findInitializer(componentClass.java)?.also { clazz ->
            if (components.none { clazz.isInstance(it) }) {
                components.add(LazyInitializerManager.lazilyInitialize(clazz))
            }
        }
        @Suppress("UNCHECKED_CAST")
        return components.asSequence().filter { componentClass.java.isInstance(it) }
            .firstOrNull() as? T
    }

    /**
     * Get all Components of the given class, initializing the lazy ones that are not registered yet.
     */
    fun <T : PlatformComponent> getComponents(componentClass: KClass<*>): Sequence<T> {
        // The map is lazy, so these initializers run only when addAll iterates the sequence.
        LazyInitializerManager.findInitializers(componentClass.java).filter {
            components.none { c -> it.isInstance(c) }
        }.map {
            LazyInitializerManager.lazilyInitialize<PlatformComponent>(it)
        }.also { all ->
            components.addAll(all)
        }
        @Suppress("UNCHECKED_CAST")
        return components.asSequence().filter { componentClass.java.isInstance(it) }
            .map { it as T }
    }

    fun <T : PlatformComponent> getComponents(
        platformType: Int,
        componentClass: KClass<*>
    ): Sequence<T> {
        return getComponents<T>(componentClass).filter { it.match(platformType) }
    }

    fun register(component: PlatformComponent) {
        components.add(component)
    }
}
