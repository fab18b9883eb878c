/*
 * Gson body returned when a payment is committed. It adds to the base result code and error what
 * the commit granted, such as points, the free-item flag and the rebate card, plus the item's
 * display name and icon.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
internal class CommitPaymentResponse : PaymentBaseResponse() {

    /**
     * The private setters keep these fields read-only to callers while Gson still fills them by
     * reflection; each stays 0 or false when its key is absent.
     */
    @SerializedName("app_point_amount")
    var appPointAmount: Int = 0
        private set

    @SerializedName("is_free_item")
    var isFree: Boolean = false
        private set

    @SerializedName("rebate_card_id")
    var rebateCardId: Long = 0
        private set

    @SerializedName("remaining_days")
    var remainingDays: Int = 0
        private set

    @SerializedName("item_name")
    val itemName: String = ""

    @SerializedName("item_icon")
    val itemIconUrl: String = ""

    @SerializedName("txn_id")
    val commitTxnId: String = ""


}
