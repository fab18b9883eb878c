/*
 * Gson-mapped reply body for app items: an optional error string read through
 * TokenErrorTypeAdapter, plus the list under app_items, which stays empty when that key is absent.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.login.api.TokenErrorTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
internal class AppItemResponse {

    @JsonAdapter(TokenErrorTypeAdapter::class)
    @SerializedName("error")
    var error: String? = null

    @SerializedName("app_items")
    var data: List<PricingResponse.PaymentAppItem> = emptyList()
}
