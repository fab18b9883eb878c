/*
 * Gson target holding just a rebates list, shaped like the pricing response's rebate items.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
internal class RebateOptionsResponse {

    @SerializedName("rebates")
    var rebates = emptyList<PricingResponse.RebateOptionItem>()
}
