package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import json.JsonKey

@JacocoExcludeGenerated
internal class RedeemResponse : PaymentBaseResponse() {

    @JsonKey("total_redeemed")
    val totalRedeemed = 0

    @JsonKey("redeemed")
    val redeemList = emptyList<RedeemResult>()

    @JacocoExcludeGenerated
    class RedeemResult {
        @JsonKey("rebate_card_id")
        val rebateId = 0L

        @JsonKey("app_point_amount")
        val appPoint = 0

        @JsonKey("remaining_days")
        val remainingDays = 0
    }
}
