/*
 * Restricts a token response type string, through StringDef, to either "code" or "token"; the
 * annotation exists only in source.
 */
package com.ixtefen.sdk.android.login.api

import androidx.annotation.StringDef

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE)
@StringDef(TokenResponseType.CODE, TokenResponseType.TOKEN)
annotation class TokenResponseType {
    companion object {
        const val CODE = "code"
        const val TOKEN = "token"
    }
}
