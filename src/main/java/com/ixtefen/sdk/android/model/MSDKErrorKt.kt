/*
 * Ensures an exception cause has a non-null message.
 */
@file:JvmName("MSDKErrorKt")

package com.ixtefen.sdk.android.model

/**
 * The replacement keeps only the original's cause.
 */
internal fun Throwable.ensureMessageIsNotNull(): Throwable = takeIf {
    it.message != null
} ?: Throwable("", cause)
