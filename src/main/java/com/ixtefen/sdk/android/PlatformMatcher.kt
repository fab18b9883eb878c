/*
 * Single-method predicate over an integer platform id, writable as a lambda.
 */
package com.ixtefen.sdk.android

fun interface PlatformMatcher {
    fun match(platform: Int): Boolean
}
