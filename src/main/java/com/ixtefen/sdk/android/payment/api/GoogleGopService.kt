/*
 * Adds Google payment commit to GopService. The constructor hands the mediator's paymentCache and
 * redeemCache to GopService. commitPayment forwards every argument unchanged to
 * GoogleGopPaymentRepository and returns its Result as is.
 */
package com.ixtefen.sdk.android.payment.api

import com.android.billingclient.api.Purchase
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.payment.GooglePaymentMediator
import com.ixtefen.sdk.android.payment.api.response.CommitPaymentResponse

internal class GoogleGopService(
    mediator: GooglePaymentMediator,
    private val repository: GoogleGopPaymentRepository,
) : GopService(mediator.paymentCache, mediator.redeemCache) {

    suspend fun commitPayment(
        token: AuthToken,
        serverId: String,
        roleId: String,
        purchase: Purchase,
        currency: String,
        region: String,
        priceAmountMicro: Long,
        gameData: String?
    ): Result<CommitPaymentResponse> = repository.commitPayment(
        token = token,
        serverId = serverId,
        roleId = roleId,
        purchase = purchase,
        currency = currency,
        region = region,
        priceAmountMicro = priceAmountMicro,
        gameData = gameData
    )

    companion object {
        // Only calls the constructor: one mediator supplies both caches, and the given repository
        // is kept as is, so the caller decides which repository instance is shared.
        internal fun create(
            mediator: GooglePaymentMediator,
            repository: GoogleGopPaymentRepository,
        ): GoogleGopService {
            return GoogleGopService(mediator, repository)
        }
    }
}
