/*
 * Base Gson reply whose error field is read through TokenErrorTypeAdapter and defaults to an empty
 * string.
 */
package com.ixtefen.sdk.android.login.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.login.api.TokenErrorTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
open class HandleErrorResponse {
    @SerializedName("error")
    @JsonAdapter(TokenErrorTypeAdapter::class)
    var error = ""
}
