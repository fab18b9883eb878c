/*
 * Accumulates registered API strings; apiSet returns the live set rather than a copy.
 */
package com.ixtefen.sdk.android.http

object SecurityApiRegistry {

    private val securityApis: MutableSet<String> = mutableSetOf()

    fun register(list: List<String>) = apply {
        securityApis.addAll(list)
    }

    fun apiSet(): Set<String> = securityApis
}
