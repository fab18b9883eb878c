/*
 * Holds the process-wide payment dependencies: the mediator that every PaymentManager call is
 * forwarded to, and an optional payment UI launcher.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.payment.model.PaymentInfoRequestParams

@JacocoExcludeGenerated
object PaymentModuleRegistry {

    interface PaymentUILauncher {

        /**
         * Launches the payment UI.
         */
        fun start(
            activity: Activity,
            virtualCurrencyName: String,
            transactionKey: String,
            paymentInfoRequest: PaymentInfoRequestParams,
        )
    }

    /**
     * Read through PaymentManager's getter on every call. Reading it before
     * PaymentMediatorInitializer.create assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var paymentMediator: PaymentMediator

    var paymentUILauncher: PaymentUILauncher? = null

}
