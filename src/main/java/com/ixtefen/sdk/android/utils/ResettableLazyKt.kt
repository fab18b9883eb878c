/*
 * Builds a ResettableLazy for use as a resettable property delegate.
 */
@file:JvmName("ResettableLazyKt")

package com.ixtefen.sdk.android.utils

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
internal fun <T : Any> resettableLazy(initializer: () -> T) = ResettableLazy(initializer)
