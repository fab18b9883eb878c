/*
 * Gson target for a redeem result: adds the total redeemed and, per rebate card, the points and
 * remaining days; missing keys keep zero or empty defaults.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
internal class RedeemResponse : PaymentBaseResponse() {

    @SerializedName("total_redeemed")
    val totalRedeemed = 0

    @SerializedName("redeemed")
    val redeemList = emptyList<RedeemResult>()

    @JacocoExcludeGenerated
    class RedeemResult {
        @SerializedName("rebate_card_id")
        val rebateId = 0L

        @SerializedName("app_point_amount")
        val appPoint = 0

        @SerializedName("remaining_days")
        val remainingDays = 0
    }
}
