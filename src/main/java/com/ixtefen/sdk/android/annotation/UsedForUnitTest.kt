package com.ixtefen.sdk.android.annotation

/**
 * Annotation to indicate functions/classes is only added for testing.
 *
 */
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.LOCAL_VARIABLE
)
/**
 * With SOURCE retention the marker is dropped at compile time and has no runtime effect.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class UsedForUnitTest
