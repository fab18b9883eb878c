/*
 * Copies a RedeemResponse into a public model when constructed: the total redeemed, the error
 * text, and each redeemList entry converted in order into a RedeemResult.
 */
package com.ixtefen.sdk.android.payment.model

import com.ixtefen.sdk.android.payment.api.response.RedeemResponse

class RedeemInfo internal constructor(response: RedeemResponse) {

    class RedeemResult internal constructor(response: RedeemResponse.RedeemResult) {
        val rebateId = response.rebateId
        val appPoint = response.appPoint
        val remainingDays = response.remainingDays
    }

    val totalRedeemed = response.totalRedeemed
    val errorMessage = response.error
    val redeemList = response.redeemList.map { RedeemResult(it) }
}
