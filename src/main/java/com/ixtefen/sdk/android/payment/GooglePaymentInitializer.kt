/*
 * Plugs the Google Play mediator into the generic payment setup, returning a new instance on each
 * call.
 */
package com.ixtefen.sdk.android.payment

class GooglePaymentInitializer : PaymentMediatorInitializer() {

    override fun getMediatorInstance(): PaymentMediator {
        return GooglePaymentMediator()
    }
}
