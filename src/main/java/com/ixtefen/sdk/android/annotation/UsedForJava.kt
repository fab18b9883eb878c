package com.ixtefen.sdk.android.annotation

/**
 * Annotation for any methods/fields/etc... that might not be use internally
 * in kotlin code but is meant for Java usage.
 *
 */

@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.SOURCE)
annotation class UsedForJava
