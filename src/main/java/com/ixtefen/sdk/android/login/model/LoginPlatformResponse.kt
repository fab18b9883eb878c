/*
 * Gson reply listing platform ids, which stays an empty list when the field is absent.
 */
package com.ixtefen.sdk.android.login.model

import com.google.gson.annotations.SerializedName

class LoginPlatformResponse {
    @SerializedName("platforms")
    var platforms = listOf<Int>()
}
