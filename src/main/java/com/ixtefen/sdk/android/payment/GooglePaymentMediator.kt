package com.ixtefen.sdk.android.payment

import com.android.billingclient.api.Purchase
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.payment.api.GoogleGopPaymentRepository
import com.ixtefen.sdk.android.payment.api.GoogleGopService
import com.ixtefen.sdk.android.payment.api.GopService
import com.ixtefen.sdk.android.payment.api.response.CommitPaymentResponse

/**
 * Payment mediator for the Google build: Google Play billing and the Google GOP service.
 */
class GooglePaymentMediator : PaymentMediator() {

    /**
     * Built on first access and not before; it receives this mediator.
     */
    override val billingService: BillingService by lazy {
        GoogleBillingService.create(this)
    }

    override val gopService: GopService by lazy {
        GoogleGopService.create(
            _mediator = this,
            gopRepo = GoogleGopPaymentRepository()
        )
    }

    suspend fun commitPaymentInfo(
        token: AuthToken,
        sdkTransactionId: String,
        appSku: String,
        purchase: Purchase,
        skuType: String,
        gameData: String,
        gopChannel: Long,
        redeemCode: String?
    ): Result<CommitPaymentResponse> {
        // The cast always holds here because gopService is built as a GoogleGopService; a subclass
        // overriding gopService with another type would throw ClassCastException.
        return (gopService as GoogleGopService).commitPayment(
            token,
            sdkTransactionId,
            appSku,
            purchase,
            skuType,
            gameData,
            gopChannel,
            redeemCode
        )
    }
}
