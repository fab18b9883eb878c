package com.ixtefen.sdk.android.utils

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * This annotation is used to mark those variables that is used to represent an event identifier.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(
        AnnotationTarget.FIELD,
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.LOCAL_VARIABLE
)
/**
 * Source retention only, so this is absent from compiled classes and runtime.
 */
internal annotation class Event
