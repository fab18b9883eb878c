package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import json.JsonKey

@JacocoExcludeGenerated
internal class RebateOptionsResponse {

    @JsonKey("rebates")
    var rebates = emptyList<PricingResponse.RebateOptionItem>()
}
