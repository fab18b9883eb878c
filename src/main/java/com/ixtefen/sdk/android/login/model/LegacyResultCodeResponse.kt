/*
 * Adds a numeric result code to the error reply; only 0 counts as success, and the -1000 default
 * keeps a missing code from reading as success.
 */
package com.ixtefen.sdk.android.login.model

import com.ixtefen.sdk.android.model.LegacyResponseCode
import com.google.gson.annotations.SerializedName

/**
 * A response carrying a legacy result code.
 */
internal open class LegacyResultCodeResponse : HandleErrorResponse() {

    @LegacyResponseCode
    @SerializedName("result")
    var code = -1000

    val isSuccessResponse: Boolean
        get() = code == 0

    override fun toString() = "code: $code, error: $error"
}
