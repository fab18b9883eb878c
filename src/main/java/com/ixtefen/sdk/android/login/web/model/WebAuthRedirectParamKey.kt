/*
 * Limits annotated functions, parameters and locals to the redirect parameter names code and
 * access_token; lint checks this at source level only.
 */
package com.ixtefen.sdk.android.login.web.model

import androidx.annotation.StringDef

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE)
@StringDef(
    WebAuthRedirectParamKey.CODE,
    WebAuthRedirectParamKey.ACCESS_TOKEN
)
annotation class WebAuthRedirectParamKey {
    companion object {
        const val CODE = "code"
        const val ACCESS_TOKEN = "access_token"
    }
}
