/*
 * Limits annotated values to the response types code and token; WebAuthConfig sends code.
 * Retention is source only, so lint enforces it.
 */
package com.ixtefen.sdk.android.login.web.model

import androidx.annotation.StringDef

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE)
@StringDef(
    WebAuthResponseType.CODE,
    WebAuthResponseType.TOKEN
)
annotation class WebAuthResponseType {
    companion object {
        const val CODE = "code"
        const val TOKEN = "token"
    }
}
