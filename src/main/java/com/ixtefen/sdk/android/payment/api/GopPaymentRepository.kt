package com.ixtefen.sdk.android.payment.api

/**
 * Returns null if the list is empty, otherwise joins its elements with [separator]
 */
private fun List<String>.nullIfEmptyOrJoinToString(separator: String): String? {
    // For example, an empty list gives null, and ["a","b"] with "," gives "a,b".
    return takeIf { it.isNotEmpty() }?.joinToString(separator = separator)
}
