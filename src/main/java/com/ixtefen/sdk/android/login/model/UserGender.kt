/*
 * Source-retained annotation for Int gender values, whose allowed codes are the companion
 * constants 0, 1 and 2.
 */
package com.ixtefen.sdk.android.login.model

@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.LOCAL_VARIABLE
)
annotation class UserGender {
    companion object {
        const val UNKNOWN = 0
        const val MALE = 1
        const val FEMALE = 2
    }
}
