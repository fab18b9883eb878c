/*
 * One bound account as parsed by Gson; the no-argument constructor leaves these defaults on any
 * key the JSON lacks.
 */
package com.ixtefen.sdk.android.bind.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.gson.ULongJsonAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
class BoundedAccount {
    /**
     * uid is read through ULongJsonAdapter rather than Gson's default String handling.
     */
    @JsonAdapter(ULongJsonAdapter::class)
    @SerializedName("uid")
    var uid: String = ""

    @SerializedName("platform")
    var platformType: Int = 0

    @SerializedName("create_time")
    var createTime: Long = 0

    @SerializedName("user_info")
    var accountInfo: AccountInfo? = null
}
