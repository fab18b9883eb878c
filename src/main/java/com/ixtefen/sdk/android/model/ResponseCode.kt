/*
 * Collects integer response codes as constants on an annotation that, with default retention,
 * remains visible at runtime.
 */
package com.ixtefen.sdk.android.model

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE, AnnotationTarget.PROPERTY)
annotation class ResponseCode  {
    companion object {
        const val SUCCESS = 0
        /**
         * Shares -1000 with PlatformError.CANNOT_START_ACTIVITY, apart from the 1001–1006 failure
         * range.
         */
        const val UNKNOWN = -1000
        const val ERROR_SERVER = 1001
        const val ERROR_PARAM = 1002
        const val UNAUTHENTICATED = 1003
        const val PERMISSION_DENIED = 1004
        const val NOT_FOUND = 1005
        const val RESOURCE_EXHAUSTED = 1006
    }
}
