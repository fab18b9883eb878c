/*
 * Integer channel codes, with a marker annotation for the values that carry one.
 */
package com.ixtefen.sdk.android.model

@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.LOCAL_VARIABLE,
)
/**
 * SOURCE retention drops the marker from compiled output, so it adds no check at runtime.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class ChannelSource {
    companion object {
        const val APPLE = 1
        const val GOOGLE = 2
        const val SAMSUNG = 2001
        const val HUAWEI = 2002
    }
}
