/*
 * Gson-mapped response envelope holding a nullable payload, a status code and error text.
 */
package com.ixtefen.sdk.android.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
open class DataResponse<T> {

    @SerializedName(value = "data")
    var data: T? = null

    /**
     * Keeps LegacyResponseCode.DEFAULT when the JSON has no code field.
     */
    @ResponseCode
    @SerializedName(value = "code")
    var code: Int = LegacyResponseCode.DEFAULT

    @SerializedName(value = "error")
    var error: String = ""

    @SerializedName(value = "error_detail")
    open var errorDetail: String = ""
}
