/*
 * Plain holder for a rebate option: its id, its terms (name, description, rebate days and amount)
 * and the current user's ownership, purchase, redeem and remaining-day state.
 */
package com.ixtefen.sdk.android.payment.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
class RebateOptionItem(val id: Long, val info: Info, val user: User) {

    @JacocoExcludeGenerated
    class Info(
        val name: String,
        val desc: String,
        val rebateDays: Int,
        val rebateAmount: Int
    )

    @JacocoExcludeGenerated
    class User(
        val owned: Boolean,
        val validToPurchase: Boolean,
        val validToRedeem: Boolean,
        val remainingDays: Int
    )
}
