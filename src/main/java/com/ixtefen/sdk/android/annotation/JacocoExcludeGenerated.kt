package com.ixtefen.sdk.android.annotation

/**
 * Annotation for compiler generated classes that should be exclude from jacoco coverage
 * generation.
 *
 */
@Retention(AnnotationRetention.BINARY)
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.CONSTRUCTOR,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.PROPERTY_GETTER
)
/**
 * The name contains "Generated" and retention is BINARY, so JaCoCo sees it in class files.
 */
annotation class JacocoExcludeGenerated
