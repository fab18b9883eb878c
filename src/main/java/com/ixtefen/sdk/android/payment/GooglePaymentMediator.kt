/*
 * Supplies the Google-specific billing and GOP services to PaymentMediator and forwards payment
 * commits to the GOP service. Both services are created lazily on first access and are handed this
 * mediator, so each is built at most once per instance.
 */
package com.ixtefen.sdk.android.payment

import com.android.billingclient.api.Purchase
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.payment.api.GoogleGopPaymentRepository
import com.ixtefen.sdk.android.payment.api.GoogleGopService
import com.ixtefen.sdk.android.payment.api.GopService
import com.ixtefen.sdk.android.payment.api.response.CommitPaymentResponse

class GooglePaymentMediator : PaymentMediator() {

    override val billingService: BillingService by lazy {
        GoogleBillingService.create(this)
    }

    override val gopService: GopService by lazy {
        GoogleGopService.create(
            mediator = this,
            repository = GoogleGopPaymentRepository()
        )
    }

    internal suspend fun commitPaymentInfo(
        token: AuthToken,
        serverId: String,
        roleId: String,
        purchase: Purchase,
        currency: String,
        region: String,
        priceAmountMicro: Long,
        gameData: String?
    ): Result<CommitPaymentResponse> {
        // The cast holds only because gopService above is always built by GoogleGopService.create;
        // if that property returned another GopService type, this would throw ClassCastException.
        return (gopService as GoogleGopService).commitPayment(
            token,
            serverId,
            roleId,
            purchase,
            currency,
            region,
            priceAmountMicro,
            gameData
        )
    }
}
