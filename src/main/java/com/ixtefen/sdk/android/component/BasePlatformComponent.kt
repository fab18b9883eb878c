/*
 * Base for platform components that are also AndroidX Startup initializers: creating one returns
 * the instance itself, and it declares no startup dependencies. A component matches any platform
 * type listed in supportPlatformTypes. Two components are equal only when they share a concrete
 * class and an identical type list, so a set holds one entry per class and list.
 */
package com.ixtefen.sdk.android.component

import android.content.Context
import androidx.startup.Initializer
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import kotlin.reflect.KClass

internal abstract class BasePlatformComponent : DeeplinkComponent, Initializer<PlatformComponent> {
    abstract val supportPlatformTypes: IntArray

    /** The activities that receive this platform's deep links; none unless a subclass names them. */
    protected open fun buildDeeplinkReceivers(): Set<KClass<*>> = emptySet()

    /**
     * Final, so subclasses choose their receivers only through buildDeeplinkReceivers.
     */
    final override fun getDeeplinkReceivers(): Set<KClass<*>> = buildDeeplinkReceivers()

    @JacocoExcludeGenerated
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf()
    }

    @JacocoExcludeGenerated
    override fun create(context: Context): PlatformComponent {
        return this
    }

    @JacocoExcludeGenerated
    override fun equals(other: Any?): Boolean {
        if (other !is BasePlatformComponent) return false
        return javaClass == other.javaClass &&
            supportPlatformTypes.contentEquals(other.supportPlatformTypes)
    }

    @JacocoExcludeGenerated
    override fun hashCode(): Int {
        return javaClass.hashCode() * 31 + supportPlatformTypes.contentHashCode()
    }

    override fun match(platformType: Int): Boolean {
        return supportPlatformTypes.any { it == platformType }
    }
}
