package com.ixtefen.sdk.android.annotation

/**
 * Annotation for temporarily annotate some classes that is missing unit test and require
 * fixing.
 *
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.SOURCE)
annotation class MissingUnitTest
