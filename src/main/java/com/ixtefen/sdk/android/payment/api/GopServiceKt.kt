/*
 * Declares a private helper that joins a list, or returns null when it is empty.
 */
@file:JvmName("GopServiceKt")

package com.ixtefen.sdk.android.payment.api

private fun List<String>.nullIfEmptyOrJoinToString(separator: String) =
    if (isEmpty()) null else joinToString(separator)
