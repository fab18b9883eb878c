/*
 * Declares the string codes a token error can carry, checked at compile time through StringDef,
 * and maps each code to an SDK error.
 */
package com.ixtefen.sdk.android.login.api

import androidx.annotation.StringDef
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE)
@StringDef(
    TokenErrorReason.AUTH_ERROR,
    TokenErrorReason.INVALID_GRANT,
    TokenErrorReason.ERROR_TOKEN,
    TokenErrorReason.ACCOUNT_SWAPPED,
    TokenErrorReason.ERROR_TOKEN_SESSION,
    TokenErrorReason.ERROR_USER_BAN,
)
annotation class TokenErrorReason {
    companion object {
        const val AUTH_ERROR = "auth_error"
        const val INVALID_GRANT = "invalid_grant"

        const val ERROR_TOKEN = "error_token"

        const val ACCOUNT_SWAPPED = "error_account_swapped"

        const val ERROR_TOKEN_SESSION = "error_token_session"

        const val ERROR_USER_BAN = "error_user_ban"

        /**
         * Maps a code to its error and passes it through withCauseMessage with the raw code;
         * ERROR_TOKEN and ERROR_TOKEN_SESSION both give INVALID_TOKEN, "server_error" maps
         * although it is outside the annotated set, and null or any other string gives null. For
         * example, "error_user_ban" yields USER_BANNED with "error_user_ban" passed along.
         */
        fun @receiver:TokenErrorReason String?.toError(): MSDKError? {
            return when (this) {
                AUTH_ERROR -> LoginError.INVALID_LOGIN_STATUS
                INVALID_GRANT -> LoginError.ACCESS_TOKEN_INVALID_GRANT
                ERROR_TOKEN -> LoginError.INVALID_TOKEN
                ACCOUNT_SWAPPED -> LoginError.ACCOUNT_SWAPPED
                ERROR_TOKEN_SESSION -> LoginError.INVALID_TOKEN
                ERROR_USER_BAN -> LoginError.USER_BANNED
                "server_error" -> CommonError.SERVER_ERROR
                else -> null
            }?.withCauseMessage(this)
        }
    }
}
