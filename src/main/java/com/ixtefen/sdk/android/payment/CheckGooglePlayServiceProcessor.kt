/*
 * A purchase pipeline step that returns the Google Play services availability check as its result,
 * whatever the purchase parameters are.
 */
package com.ixtefen.sdk.android.payment

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.googleplay.utils.GooglePlayServiceChecker
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams

internal class CheckGooglePlayServiceProcessor(context: PurchaseContext) : PaymentProcessor(context) {

    override suspend fun execute(params: PurchaseRequestParams): Result<String> {
        return GooglePlayServiceChecker.getServiceState(true)
    }
}
