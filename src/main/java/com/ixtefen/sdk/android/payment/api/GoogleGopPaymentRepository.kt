/*
 * Sends a Google Play Billing Purchase to the payment commit endpoint and returns the outcome as a
 * Result. The api getter builds a GooglePaymentApi proxy. commitPayment fills the form fields from
 * the AuthToken, the Purchase and the caller's display values, then runs the request on
 * MSDKDispatchers.IO inside runCatchingError. Any Failure is rewritten as
 * PaymentError.PAYMENT_FAILED before it is returned.
 */
package com.ixtefen.sdk.android.payment.api

import com.android.billingclient.api.Purchase
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCause
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.payment.PaymentError
import com.ixtefen.sdk.android.payment.api.response.CommitPaymentResponse
import com.ixtefen.sdk.android.payment.api.response.unwrapPaymentResponse
import kotlinx.coroutines.withContext

internal class GoogleGopPaymentRepository {

    /**
     * This is a getter, not a stored property, so every access asks RetrofitFactory for the
     * COMMON-host signature Retrofit and creates a new proxy.
     */
    @JacocoExcludeGenerated
    private val api: GooglePaymentApi
        get() = RetrofitFactory.getSignatureRetrofit(ApiHostType.COMMON)
            .create(GooglePaymentApi::class.java)


    suspend fun commitPayment(
        token: AuthToken,
        serverId: String,
        roleId: String,
        purchase: Purchase,
        currency: String,
        region: String,
        priceAmountMicro: Long,
        gameData: String?
    ): Result<CommitPaymentResponse> = withContext(MSDKDispatchers.IO) {
        val result = runCatchingError {
            // An empty region or currency and a negative price become null, and Retrofit leaves
            // null fields out of the form; a price of 0 is still sent. openId!! throws inside the
            // runCatchingError block when the token has no open id.
            api.commitPayment(
                accessToken = token.accessToken,
                openId = token.openId!!,
                clientType = "2",
                appServerId = serverId,
                appRoleId = roleId,
                purchaseData = purchase.originalJson,
                quantity = purchase.quantity.toString(),
                dataSignature = purchase.signature,
                flag = "1",
                userRegion = region.takeIf { it.isNotEmpty() },
                displayCurrency = currency.takeIf { it.isNotEmpty() },
                displayPrice = priceAmountMicro.takeIf { it >= 0 },
                gameData = gameData,
            ).unwrapPaymentResponse()
        }
        // Any failure is reported as a payment failure, keeping the original cause
        if (result is Result.Failure) {
            // withCause receives result.error.cause, the cause attached to the failure's error,
            // rather than that error itself.
            Result.Failure(PaymentError.PAYMENT_FAILED.withCause(result.error.cause))
        } else {
            result
        }
    }

}
