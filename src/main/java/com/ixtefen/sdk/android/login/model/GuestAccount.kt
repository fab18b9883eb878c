/*
 * Guest credentials, valid only with a numeric uid and a nonempty password.
 */
package com.ixtefen.sdk.android.login.model

class GuestAccount(val uid: String, val password: String) {

    val isValid: Boolean
        get() = uid.isNotEmpty() && uid.toLongOrNull() != null && password.isNotEmpty()
}
