package com.ixtefen.sdk.android.component

import kotlin.reflect.KClass

/**
 * The component that provide deeplink receivers to MSDK
 */
internal interface DeeplinkComponent : PlatformComponent {

    /**
     * Return the set of deeplink receiver classes.
     */
    fun getDeeplinkReceivers(): Set<KClass<*>>
}
